/*
 * Checks what InitiationActivity, the launcher activity, does before the main screen appears: it
 * hands the team to the root screen and closes, or it stops at a store dialog or an error toast
 * for the application_info cases. It also signs users in anonymously with a stored role and
 * subscribes to topics. Where a test needs it, it first seeds the store, the signed-in user or the
 * preferences. It then launches with the launcher intent and reads the result from started
 * intents, the users collection, FirebaseAuth's current user and the recorded topic operations.
 */
package com.selvefen.theredshirt

import android.content.DialogInterface
import android.content.Intent
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.SetOptions
import com.selvefen.theredshirt.activities.InitiationActivity
import com.selvefen.theredshirt.activities.RootActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartupTest : AppTestSupport() {

    /**
     * The launch intent the package manager gives for this app; the !! fails the test at once if
     * there is none.
     */
    private fun launcherIntent() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /**
     * Reads the role field of the user's document; a missing document or field gives null rather
     * than an exception.
     */
    private fun role(uid: String) = firestore.collection("users").document(uid).get().result.data?.get("role")

    @Test
    fun launcherHandsTheTeamToTheRootScreenAndCloses() {
        val initiation = launch(InitiationActivity::class.java, launcherIntent())

        assertTrue(initiation.isFinishing)
        assertEquals(TEAM, app.mNotificationsService.mTeamId)
        // peekNextStartedActivity leaves the intent queued, unlike nextStartedActivity, so the
        // follow call below still has it.
        val started = shadowOf(initiation).peekNextStartedActivity()
        assertEquals(TEAM, started.getStringExtra("team_id"))
        assertFalse(started.hasExtra("push_data"))
        // Comparing the whole flags value also rules out any flag beyond CLEAR_TOP and SINGLE_TOP.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, started.flags)
        val root = follow(initiation, RootActivity::class.java)
        assertTrue(texts(root).contains("האדומים ניצחו 1:3 בדרבי"))
    }

    @Test
    fun versionBelowTheMinimumStopsAtTheStoreMessage() {
        // merge() sets only android.minimum_supported_version and keeps the document's other
        // fields.
        firestore.collection("application_info").document(TEAM)
            .set(mapOf("android" to mapOf("minimum_supported_version" to 204)), SetOptions.merge())
        val initiation = launch(InitiationActivity::class.java, launcherIntent())

        // The launcher must stay open and start nothing until the dialog's positive button opens
        // the store page.
        assertFalse(initiation.isFinishing)
        assertNull(shadowOf(initiation).nextStartedActivity)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("market://details?id=com.selvefen.theredjersey",
            shadowOf(initiation).nextStartedActivity.dataString)
    }

    @Test
    fun packageWithoutApplicationInfoStopsAtAnError() {
        // Only android.package_id changes, to "other"; the test then expects no started screen and
        // the error toast.
        firestore.collection("application_info").document(TEAM)
            .set(mapOf("android" to mapOf("package_id" to "other")), SetOptions.merge())
        val initiation = launch(InitiationActivity::class.java, launcherIntent())

        assertNull(shadowOf(initiation).nextStartedActivity)
        assertEquals("אירעה שגיאה", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutUserTheAppSignsInAnonymouslyWithRoleNone() {
        // The test starts signed out, so the app must sign in by itself and write role none for
        // the new uid.
        assertNull(FirebaseAuth.getInstance().currentUser)
        launch(InitiationActivity::class.java, launcherIntent())

        assertEquals("none", role(FirebaseAuth.getInstance().currentUser!!.uid))
    }

    @Test
    fun userWithoutDocumentIsReplacedByAnAnonymousUserWithRoleNone() {
        // This uid has no users document, so the app is expected to replace it: the uid after
        // launch differs, and the new one has role none.
        FirebaseAuth.getInstance().signInAnonymously()
        val stale = FirebaseAuth.getInstance().currentUser!!.uid
        launch(InitiationActivity::class.java, launcherIntent())

        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertNotEquals(stale, uid)
        assertEquals("none", role(uid))
    }

    @Test
    fun storedUserRoleDecidesTheAdminTopic() {
        // With a stored role of admin, the same uid must survive the launch, and S!admin must be
        // among the new operations.
        FirebaseAuth.getInstance().signInAnonymously()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        firestore.collection("users").document(uid).set(mapOf("role" to "admin"), SetOptions.merge())
        val before = topicOperations().size
        launch(InitiationActivity::class.java, launcherIntent())

        assertEquals(uid, FirebaseAuth.getInstance().currentUser!!.uid)
        assertEquals("admin", role(uid))
        assertTrue(topicOperations().drop(before).contains("S!admin"))
    }

    @Test
    fun teamTopicsFollowThePreferencesOnceTheTeamIsKnown() {
        // commit() writes at once, so news is already off when the app reads the preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("news_notifications", false).commit()
        val before = topicOperations().size
        // Before any team is known, changing a subscription must record nothing.
        app.mNotificationsService.updateSubscription(com.selvefen.theredshirt.model.services.NotificationTopic.LINEUP, true)
        assertEquals(before, topicOperations().size)

        launch(InitiationActivity::class.java, launcherIntent())

        val operations = topicOperations().drop(before)
        // operations.toString() is the failure message, so a mismatch prints the whole list.
        assertTrue(operations.toString(), operations.containsAll(listOf("U!${TEAM}_news", "S!${TEAM}_lineup")))

        // Changing the team redoes both topics: first U! for each of the old team's topics, then
        // the new team's as the preferences give, news off as U!7_news and lineup on as
        // S!7_lineup.
        app.mNotificationsService.mTeamId = "7"
        assertEquals(listOf("U!${TEAM}_news", "U!${TEAM}_lineup", "U!7_news", "S!7_lineup"), topicOperations().takeLast(4))
    }
}
