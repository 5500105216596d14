/*
 * The launcher. Fetches the app's application_info document, stops at a message that leads to the
 * store when this version is below the minimum supported one, and otherwise hands the team id to
 * the notifications service and to RootActivity, with any push payload it was started with, and
 * closes.
 */
package com.selvefen.theredshirt.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

import com.selvefen.theredshirt.R
import com.selvefen.theredshirt.app.RSApplication
import com.selvefen.theredshirt.model.entities.ApplicationInfo
import com.selvefen.theredshirt.model.services.ApplicationInfoService

import io.reactivex.disposables.CompositeDisposable

class InitiationActivity : AppCompatActivity() {

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        disposables.add(ApplicationInfoService()
                .getApplicationInfo()
                .subscribe({ applicationInfo ->
                    @Suppress("DEPRECATION")
                    val versionCode = packageManager.getPackageInfo(packageName, 0).versionCode
                    if (versionCode < applicationInfo.android.minimumSupportedVersion) {
                        showUpdateRequired()
                    } else {
                        openRootScreen(applicationInfo)
                    }
                }, {
                    Toast.makeText(this, "אירעה שגיאה", Toast.LENGTH_SHORT).show()
                }))
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    private fun openRootScreen(applicationInfo: ApplicationInfo) {
        val teamId = applicationInfo.id
        (application as RSApplication).mNotificationsService.mTeamId = teamId

        val rootIntent = Intent(this, RootActivity::class.java)
        rootIntent.putExtra(getString(R.string.team_id), teamId)
        // A push payload arrives as this activity's extras; RootActivity opens what it points at.
        intent.extras?.let { rootIntent.putExtra(getString(R.string.push_data), it) }
        rootIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(rootIntent)
        finish()
    }

    private fun showUpdateRequired() {
        AlertDialog.Builder(this)
                .setMessage(R.string.update_required)
                .setCancelable(false)
                .setPositiveButton(R.string.update) { _, _ ->
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                    } catch (anfe: ActivityNotFoundException) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                    }
                }
                .show()
    }
}
