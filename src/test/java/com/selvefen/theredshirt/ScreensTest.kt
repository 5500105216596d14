/*
 * Drives the app's screens under Robolectric and checks what they show: the standings list with
 * its section headers, the settings screen's summaries, clicks and notification switches, drawer
 * navigation with its titles and back handling, and the banner ad. Each test gets its activity
 * from the launch helpers of the AppTestSupport base. It then reads back views, preferences,
 * started intents and the recorded topic operations.
 */
package com.selvefen.theredshirt

import android.content.ClipboardManager
import android.content.Context
import android.preference.SwitchPreference
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.SetOptions
import com.selvefen.theredshirt.activities.RootActivity
import com.selvefen.theredshirt.activities.SettingsActivity
import com.selvefen.theredshirt.fragments.news.NewsListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class ScreensTest : AppTestSupport() {

    /**
     * Reads the text the toolbar shows, which is how the drawer test tells which screen is
     * current.
     */
    private fun title(root: RootActivity) = root.findViewById<Toolbar>(R.id.toolbar).title.toString()

    @Test
    fun standingsShowEachSectionAboveItsTeams() {
        val root = launchRoot()
        select(root, R.id.nav_league_table)

        val list = root.findViewById<RecyclerView>(R.id.list)
        val rows = rows(list)
        // Rows 0 and 3 are headers, so the first section holds the two teams on rows 1 and 2, and
        // row 5 is the lower section's second team, ranked 4. The team rows add up: 15 = 11+3+1
        // and 36 = 3·11+3 for the first, 15 = 2+3+10 and 9 = 3·2+3 for the last.
        assertEquals(listOf("פלייאוף עליון"), rows[0])
        assertEquals(listOf("1", "האדומים", "15", "11", "3", "1", "30:10", "36"), rows[1])
        assertEquals(listOf("פלייאוף תחתון"), rows[3])
        assertEquals(listOf("4", "הירוקים", "15", "2", "3", "10", "9:29", "9"), rows[5])
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.team_drawn).visibility)
    }

    @Test
    fun settingsShowTheAppAndUserAndChangeTopicSubscriptions() {
        // The signed-in user gets a users document with role none, and the notifications service
        // is given the team, before the settings screen opens; the expected topic names below
        // carry that team.
        FirebaseAuth.getInstance().signInAnonymously()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        firestore.collection("users").document(uid).set(mapOf("role" to "none"), SetOptions.merge())
        app.mNotificationsService.mTeamId = TEAM
        val settings = launch(SettingsActivity::class.java)
        // The preferences are held by the SettingsFragment placed in android.R.id.content, so
        // every lookup goes through that fragment.
        val fragment = settings.fragmentManager.findFragmentById(android.R.id.content) as SettingsActivity.SettingsFragment
        fun pref(key: String) = fragment.findPreference(key)

        assertEquals("2.0.3", pref("version").summary)
        assertEquals(uid, pref("user_identification").summary)
        assertEquals("שקט", pref("notifications_ringtone").summary)

        // Clicking the user identification must copy the uid, checked as the first item of the
        // clipboard's primary clip.
        pref("user_identification").onPreferenceClickListener.onPreferenceClick(pref("user_identification"))
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(uid, clipboard.primaryClip!!.getItemAt(0).text)

        pref("rate_us").onPreferenceClickListener.onPreferenceClick(pref("rate_us"))
        assertEquals("market://details?id=com.selvefen.theredjersey", shadowOf(settings).nextStartedActivity.dataString)

        // Only operations recorded after this point are compared, so any made while the screen
        // opened don't count.
        val before = topicOperations().size
        (pref("news_notifications") as SwitchPreference).isChecked = false
        // With news off but lineup still on, vibrate stays enabled; only once both switches are
        // off is the ringtone preference expected to be disabled.
        assertTrue(pref("notifications_vibrate").isEnabled)
        (pref("lineup_notifications") as SwitchPreference).isChecked = false
        // The two switches must give exactly two operations, in the order they were flipped.
        assertEquals(listOf("U!${TEAM}_news", "U!${TEAM}_lineup"), topicOperations().drop(before))
        assertFalse(pref("notifications_ringtone").isEnabled)

        // The home item, sent with menu id 0, is expected to finish the settings screen.
        settings.onMenuItemSelected(0, RoboMenuItem(android.R.id.home))
        assertTrue(settings.isFinishing)
    }

    @Test
    fun drawerSwitchesScreensWithTheirTitlesAndBackReturnsToNews() {
        val root = launchRoot()
        select(root, R.id.nav_fixtures)
        assertEquals("משחקים", title(root))
        select(root, R.id.nav_league_table)
        assertEquals("טבלת הליגה", title(root))

        select(root, R.id.nav_settings)
        // Settings opens as a separate activity rather than in the content frame, and must receive
        // the team as the team_id extra.
        val settings = shadowOf(root).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, settings.component!!.className)
        assertEquals(TEAM, settings.getStringExtra("team_id"))

        // Back from the league table goes to the news list, not to fixtures; a second back from
        // news finishes the root activity.
        root.onBackPressed()
        idle()
        assertEquals("חדשות", title(root))
        assertTrue(root.supportFragmentManager.findFragmentById(R.id.content_frame) is NewsListFragment)
        root.onBackPressed()
        assertTrue(root.isFinishing)
    }

    @Test
    fun rootScreenLoadsTheBannerAndSizesItOnceLoaded() {
        val root = launchRoot()
        val adView = root.findViewById<AdView>(R.id.adView)

        assertEquals("ca-app-pub-3940256099942544/6300978111", adView.adUnitId)
        // The test fires onAdLoaded itself; afterwards the banner's height must be WRAP_CONTENT.
        adView.adListener.onAdLoaded()
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, adView.layoutParams.height)
    }
}
