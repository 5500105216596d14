/*
 * Follows push messages from the messaging service's notification to the screens a tap opens. It
 * also checks how RootActivity acts on a push_data bundle, both at launch and while it is already
 * running. receive gives one data message to a newly created service and returns the notification
 * posted with id 0. push builds the intent RootActivity gets: the team id, plus the push fields in
 * a nested bundle. Type "3" opens a news item, "1" opens a fixture, and other or missing types
 * open nothing.
 */
package com.selvefen.theredshirt

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.selvefen.theredshirt.activities.DetailedNewsItemActivity
import com.selvefen.theredshirt.activities.ExpandedFixtureActivity
import com.selvefen.theredshirt.activities.InitiationActivity
import com.selvefen.theredshirt.activities.RootActivity
import com.selvefen.theredshirt.fragments.fixtures.FixturesFragment
import com.selvefen.theredshirt.services.RSFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest : AppTestSupport() {

    private fun receive(data: Map<String, String>): Notification {
        // A new service is created for each message, and the notification posted under id 0 is the
        // one read back.
        Robolectric.buildService(RSFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("sender").setData(data).build())
        return shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(0)
    }

    private fun push(vararg data: Pair<String, String>) = Intent(app, RootActivity::class.java)
        .putExtra("team_id", TEAM)
        .putExtra("push_data", Bundle().apply { data.forEach { putString(it.first, it.second) } })

    @Test
    fun newsPushIsShownAndItsTapOpensTheItem() {
        val notification = receive(mapOf("title" to "עדכון", "alert" to "מנור סולומון חוזר לסגל",
            "not_type" to "3", "news_item_id" to "n-2"))
        assertEquals("עדכון", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("מנור סולומון חוזר לסגל", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // The tap goes through InitiationActivity as at a cold start, and the push fields reach
        // RootActivity as extras and then open item n-2.
        val tap = shadowOf(notification.contentIntent).savedIntent
        val initiation = launch(InitiationActivity::class.java, tap)
        val root = follow(initiation, RootActivity::class.java)
        val item = follow(root, DetailedNewsItemActivity::class.java)
        assertEquals("מנור סולומון חוזר לסגל", texts(item)[0])
    }

    @Test
    fun lineupPushReachesARunningRootScreen() {
        // RootActivity is first started with an empty push bundle, so it opens nothing at launch.
        val controller = Robolectric.buildActivity(RootActivity::class.java, push()).setup()
        idle()

        // A lineup push arriving at the running activity starts the fixture screen for that id and
        // switches the content frame to the fixtures list.
        controller.newIntent(push("not_type" to "1", "fixture_id" to "f-played"))
        idle()

        val fixture = shadowOf(controller.get()).nextStartedActivity
        assertEquals(ExpandedFixtureActivity::class.java.name, fixture.component!!.className)
        assertEquals("f-played", fixture.getStringExtra("fixture_id"))
        assertTrue(controller.get().supportFragmentManager.findFragmentById(R.id.content_frame) is FixturesFragment)
    }

    @Test
    fun pushWithoutAKnownTypeOpensNothing() {
        // A type that is not a number still shows the message with the default title, but with no
        // tap action. An unknown numeric type also gets no tap action.
        val notification = receive(mapOf("alert" to "הודעה", "not_type" to "abc"))
        assertEquals("האדומים", notification.extras.getString(Notification.EXTRA_TITLE))
        assertNull(notification.contentIntent)
        assertNull(receive(mapOf("alert" to "הודעה", "not_type" to "99")).contentIntent)

        // A bundle with a non-numeric, missing or unknown type makes RootActivity start nothing,
        // even when it names an existing item.
        val root = launch(RootActivity::class.java, push("not_type" to "abc", "news_item_id" to "n-1"))
        assertNull(shadowOf(root).nextStartedActivity)
        val noType = launch(RootActivity::class.java, push("news_item_id" to "n-1"))
        assertNull(shadowOf(noType).nextStartedActivity)
        val unknownType = launch(RootActivity::class.java, push("not_type" to "99", "news_item_id" to "n-1"))
        assertNull(shadowOf(unknownType).nextStartedActivity)
    }
}
