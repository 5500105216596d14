/*
 * Checks the news list, the news item screen, the in-app web view and the admin actions on an
 * item, starting each activity with the extras the app passes it. The tests write the sign-in and
 * the role document before they open the item screen, since the admin menu depends on that role.
 * Admin actions are checked by what they leave behind: the recorded function calls and the item's
 * own document.
 */
package com.selvefen.theredshirt

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.PopupMenu
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.SetOptions
import com.google.firebase.functions.FirebaseFunctions
import com.selvefen.theredshirt.activities.DetailedNewsItemActivity
import com.selvefen.theredshirt.activities.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NewsTest : AppTestSupport() {

    /**
     * The item screen gets the team id as well as the item id, which is the team the admin actions
     * use.
     */
    private fun openItem(id: String) = launch(DetailedNewsItemActivity::class.java,
        Intent(app, DetailedNewsItemActivity::class.java).putExtra("news_item_id", id).putExtra("team_id", TEAM))

    /**
     * Signs in anonymously and gives that uid an admin role document. The merge leaves any other
     * fields of the user document as they are.
     */
    private fun signInAsAdmin() {
        FirebaseAuth.getInstance().signInAnonymously()
        firestore.collection("users").document(FirebaseAuth.getInstance().currentUser!!.uid)
            .set(mapOf("role" to "admin"), SetOptions.merge())
    }

    /** The options menu as the activity fills it, once the user's role has arrived. */
    private fun menu(item: DetailedNewsItemActivity) =
        PopupMenu(item, View(item)).menu.also { item.onCreateOptionsMenu(it); idle() }

    /**
     * The news list is the root screen's first content, so no drawer entry has to be picked.
     */
    @Test
    fun newsListShowsTheTeamsItemsByRankAndOpensTheTappedOne() {
        val root = launchRoot()
        val list = contentList(root)

        val rows = rows(list)
        // Rows follow the items' rank, and each row's second text tells the source and how long
        // ago the item was published.
        assertEquals(listOf("האדומים ניצחו 1:3 בדרבי", "מנור סולומון חוזר לסגל", "הכרטיסים לגביע במכירה"), rows.map { it[0] })
        assertTrue(rows[1][1], rows[1][1].startsWith("פורסם ב - ONE לפני "))
        // The first row uses its own view type, and the rest share another.
        assertEquals(listOf(0, 1, 1), (0 until 3).map { list.adapter!!.getItemViewType(it) })

        list.getChildAt(1).performClick()
        val item = follow(root, DetailedNewsItemActivity::class.java)
        assertEquals("מנור סולומון חוזר לסגל", item.findViewById<android.widget.TextView>(R.id.tv_title).text)
    }

    @Test
    fun newsItemScreenShowsTheItemAndOpensItsArticle() {
        // The screen shows the title, then a by-line with the author and source, then the summary.
        // The progress bar is gone once the item has loaded.
        val item = openItem("n-1")

        val texts = texts(item)
        assertEquals(listOf("האדומים ניצחו 1:3 בדרבי"), texts.take(1))
        assertTrue(texts[1], texts[1].startsWith("מאת יוסי כהן, ספורט 5 ב - "))
        assertEquals("שלושער של ערן זהבי הכריע את המשחק", texts[2])
        assertEquals(true, item.newsItem!!.hasVideo)
        assertEquals(View.GONE, item.findViewById<View>(R.id.detailed_news_progress_bar).visibility)

        // The full-article button opens the in-app web view on the item's URL.
        item.findViewById<View>(R.id.btn_full_article).performClick()
        val web = follow(item, WebViewActivity::class.java)
        assertEquals("https://example.com/news/derby", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun itemWithoutAuthorOrValidUrlShowsTheSourceAndAnErrorToast() {
        // An item with no author credits its source in the by-line. An item with no usable URL
        // starts no activity and shows an error toast instead.
        val item = openItem("n-3")

        assertTrue(texts(item)[1].startsWith("מאת אתר המועדון ב - "))
        item.findViewById<View>(R.id.btn_full_article).performClick()
        assertNull(shadowOf(item).nextStartedActivity)
        assertEquals("אירעה שגיאה, לא ניתן להציג כתבה זו כרגע.", ShadowToast.getTextOfLatestToast())

        // An item id with no document shows the generic error toast.
        openItem("missing")
        assertEquals("אירעה שגיאה", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun webViewWalksItsHistoryBackAndOpensTheBrowser() {
        val web = launch(WebViewActivity::class.java,
            Intent(app, WebViewActivity::class.java).putExtra("url", "https://example.com/a"))
        val view = web.findViewById<WebView>(R.id.web_view)

        // While the web view has history, the back key steps back once and leaves the activity
        // open.
        shadowOf(view).setCanGoBack(true)
        web.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(1, shadowOf(view).goBackInvocations)
        assertFalse(web.isFinishing)

        // The browser menu item hands the same URL to an ACTION_VIEW intent.
        shadowOf(web).clickMenuItem(R.id.browser)
        val browser = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://example.com/a", browser.dataString)
        // With no history left, the back menu item closes the activity.
        shadowOf(view).setCanGoBack(false)
        shadowOf(web).clickMenuItem(R.id.action_back)
        assertTrue(web.isFinishing)
    }

    @Test
    fun adminSendsANotificationForTheItem() {
        signInAsAdmin()
        val item = openItem("n-1")
        // The send-notification item is visible only because the admin role has been read.
        assertTrue(menu(item).findItem(R.id.action_send_notification).isVisible)

        // The recorded calls are cleared, so the single call checked below is the one this tap
        // made.
        FirebaseFunctions.calls.clear()
        shadowOf(item).clickMenuItem(R.id.action_send_notification)
        idle()

        val (name, data) = FirebaseFunctions.calls.single()
        assertEquals("sendNotification", name)
        // The topic is the team id followed by _news, the body is the item's title, and the
        // payload carries type "3" with the item id, which is what PushTest opens on a tap.
        assertEquals(mapOf("topic" to "42_news", "body" to "האדומים ניצחו 1:3 בדרבי",
            "payload" to mapOf("not_type" to "3", "news_item_id" to "n-1")), data)
    }

    @Test
    fun adminMarksTheItemIgnoredAndItLeavesTheList() {
        signInAsAdmin()
        val root = launchRoot()
        val item = openItem("n-1")

        // Marking the item ignored writes -1 as the item's value for the team in related_to, then
        // closes the item screen.
        shadowOf(item).clickMenuItem(R.id.action_mark_ignore)
        idle()

        assertTrue(item.isFinishing)
        assertEquals(-1L, (firestore.collection("news_items").document("n-1").get().result!!.data!!["related_to"] as Map<*, *>)[TEAM])
        // The root list, which is still open, drops the ignored item live and keeps the others.
        assertFalse(texts(root).contains("האדומים ניצחו 1:3 בדרבי"))
        assertTrue(texts(root).contains("מנור סולומון חוזר לסגל"))
    }

    @Test
    fun nonAdminSeesNoAdminActions() {
        // A signed-in user whose role is "none" gets a menu without the mark-ignore item.
        FirebaseAuth.getInstance().signInAnonymously()
        firestore.collection("users").document(FirebaseAuth.getInstance().currentUser!!.uid)
            .set(mapOf("role" to "none"), SetOptions.merge())
        val item = openItem("n-1")

        assertFalse(menu(item).findItem(R.id.action_mark_ignore).isVisible)
    }
}
