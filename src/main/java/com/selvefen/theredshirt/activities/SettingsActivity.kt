/*
 * Hosts the app's preference screen in a right-to-left layout by placing a SettingsFragment into
 * the activity's content area, and wires the action bar's up button back to the parent screen. The
 * fragment loads the preference XML, fills in summaries for the version, the user id and the
 * ringtone, and attaches click handlers for rating the app and copying the user id. While the
 * fragment is resumed, it listens for shared preference changes. Toggling the news or lineup
 * switch updates that topic's subscription in the application, then enables or disables the
 * ringtone and vibrate items.
 */
package com.selvefen.theredshirt.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.preference.SwitchPreference
import android.support.v4.app.NavUtils
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.selvefen.theredshirt.R
import com.selvefen.theredshirt.app.RSApplication
import com.selvefen.theredshirt.model.services.NotificationTopic

class SettingsActivity : AppCompatPreferenceActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting the direction on the decor view mirrors the whole window, including the action
        // bar and the hosted fragment.
        window.decorView.layoutDirection =
                View.LAYOUT_DIRECTION_RTL

        setupActionBar()

        // Display the fragment as the main content.
        fragmentManager.beginTransaction()
                .replace(android.R.id.content, SettingsFragment())
                .commit()

        //  get firebase instance id
        val instanceId = FirebaseInstanceId.getInstance()
        // The instance id request completes asynchronously, and the token is read only when the
        // task succeeded.
        instanceId.instanceId.addOnCompleteListener(object: OnCompleteListener<InstanceIdResult> {
            override fun onComplete(task: Task<InstanceIdResult>) {
                if (task.isSuccessful) {
                    val token = task.result?.token
                    print(token)
                }

            }

        })
    }

    override fun onResume() {
        super.onResume()
        // Reports the screen name to analytics on every resume, not only the first time the screen
        // is shown.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Settings", null)
    }

    /**
     * Set up the support action bar, if there is one.
     */
    private fun setupActionBar() {

        val actionBar = supportActionBar
        // supportActionBar can be null, so the up arrow is enabled only when an action bar exists.
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    public override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                // The superclass gets the first chance to handle home, and only if it declines
                // does this navigate to the declared parent. True is returned in both cases, so
                // the event is always consumed.
                if (!super.onMenuItemSelected(featureId, item))
                    NavUtils.navigateUpFromSameTask(this@SettingsActivity)
                return true
            }
        }
        return super.onMenuItemSelected(featureId, item)
    }

    override protected fun isValidFragment(fragmentName: String): Boolean {
        // PreferenceActivity instantiates fragments by class name only when this returns true, so
        // any name other than these two is refused.
        return PreferenceFragment::class.java.name == fragmentName
                || SettingsFragment::class.java.name == fragmentName
    }

    /**
     * This fragment shows the app's preferences.
     */
    class SettingsFragment : PreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // This must run before the findPreference calls below, because they look up
            // preferences that exist only once this XML is loaded.
            addPreferencesFromResource(R.xml.preferences)
            setHasOptionsMenu(true)

            val pref_version = findPreference(getString(R.string.pref_key_version))
            pref_version.summary = "2.0.3"

            val pref_userID = findPreference(getString(R.string.pref_key_user_identification))
            // With nobody signed in, the summary is set to an empty string.
            val userID = FirebaseAuth.getInstance().currentUser?.uid ?: ""
            pref_userID.summary = userID

            val pref_Ringtone = findPreference(getString(R.string.pref_key_notifications_ringtone))
            // An empty value shows the silent text, a resolvable ringtone shows its title, and an
            // unresolvable one clears the summary. Returning true lets the new value be saved.
            pref_Ringtone.onPreferenceChangeListener = object:Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                    val stringValue = newValue!!.toString()

                    if (TextUtils.isEmpty(stringValue)) {
                        preference!!.setSummary(R.string.pref_ringtone_silent)

                    } else {
                        val ringtone = RingtoneManager.getRingtone(
                                preference!!.getContext(), Uri.parse(stringValue))

                        if (ringtone == null) {
                            preference.summary = null
                        } else {
                            // Set the summary to reflect the new ringtone display
                            // name.
                            val name = ringtone.getTitle(preference.getContext())
                            preference.summary = name
                        }
                    }

                    return true
                }
            }

            // Calling the listener once with the stored value fills in the summary when the screen
            // opens. For example, if nothing is stored, the default is "", so the summary shows
            // the silent text.
            pref_Ringtone.onPreferenceChangeListener.onPreferenceChange(pref_Ringtone,
                    PreferenceManager
                            .getDefaultSharedPreferences(pref_Ringtone.getContext())
                            .getString(pref_Ringtone.key, ""))

            val pref_RateApp = findPreference(getString(R.string.pref_key_rate_us))
            pref_RateApp.onPreferenceClickListener = object:Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference?): Boolean {
                    val activity = activity
                    val appPackageName = activity.packageName
                    // Tries the store app first. If no app handles that scheme,
                    // ActivityNotFoundException is thrown and the same package page opens over
                    // https instead.
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)))
                    } catch (anfe: android.content.ActivityNotFoundException) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)))
                    }

                    return true
                }

            }

            pref_userID.onPreferenceClickListener = object:Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference?): Boolean {
                    // The uid is read again at click time rather than taken from the summary. When
                    // nobody is signed in, nothing is copied, but the click is still consumed.
                    val userId = FirebaseAuth.getInstance().currentUser?.uid
                    if (userId != null) {
                        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("user_id", userId)
                        clipboard.primaryClip = clip
                        Toast.makeText(this@SettingsFragment.activity, "מזהה משתמש נשמר ללוח העריכה (Clipboard)", Toast.LENGTH_LONG).show()
                    }

                    return true
                }
            }

            updateUIElementsState()
        }

        override fun onResume() {
            super.onResume()
            // Registration here is paired with unregistration in onPause, so change callbacks
            // arrive only while the fragment is resumed.
            preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onPause() {
            preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
            super.onPause()
        }

        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            val id = item.itemId
            if (id == android.R.id.home) {
                val activity = activity
                activity.onBackPressed()
                return true
            }
            return super.onOptionsItemSelected(item)
        }

        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
            // Both branches differ only in topic. A missing key reads as true, so the topic counts
            // as enabled. The subscription changes only if the application is an RSApplication,
            // but the dependent items are refreshed either way.
            if (key == this.getString(R.string.pref_key_news_notifications)) {
                val application = activity.application
                if (application is RSApplication) {
                    val enabled =  sharedPreferences.getBoolean(key, true)
                    application.mNotificationsService.updateSubscription(NotificationTopic.NEWS, enabled)
                }
                updateUIElementsState()
            } else if (key == this.getString(R.string.pref_key_lineup_notifications)) {
                val application = activity.application
                if (application is RSApplication) {
                    val enabled =  sharedPreferences.getBoolean(key, true)
                    application.mNotificationsService.updateSubscription(NotificationTopic.LINEUP, enabled)
                }
                updateUIElementsState()
            }
        }

        private fun updateUIElementsState() {
            // Disables the related preferences elements when notifications are disabled
            val newsPreference = findPreference(getString(R.string.pref_key_news_notifications)) as SwitchPreference
            // Ringtone and vibrate stay enabled while at least one switch is on. For example, news
            // off and lineup on gives true, and both off gives false.
            var isEnabled = newsPreference.isChecked

            val lineupPreference = findPreference(getString(R.string.pref_key_lineup_notifications))
            // The lineup switch may be absent, in which case the news switch alone decides.
            if (lineupPreference != null)
                isEnabled = isEnabled || (lineupPreference as SwitchPreference).isChecked

            findPreference(getString(R.string.pref_key_notifications_ringtone)).isEnabled = isEnabled
            findPreference(getString(R.string.pref_key_notifications_vibrate)).isEnabled = isEnabled
        }
    }
}
