/*
 * Drives the fixtures list in the root screen's drawer and the expanded fixture screen over the
 * sample data. It then writes to the fixtures collection and checks that each open screen follows
 * the change without a restart. putFixture takes a fixture's start time and its related_to value
 * for the team from one instant, so sorting by either field gives the same order. Each step ends
 * by running the main looper, so listeners posted there have run before the assertions.
 */
package com.selvefen.theredshirt

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout
import com.google.firebase.firestore.SetOptions
import com.selvefen.theredshirt.activities.ExpandedFixtureActivity
import com.selvefen.theredshirt.activities.RootActivity
import com.selvefen.theredshirt.fragments.fixtures.FixturesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class FixturesTest : AppTestSupport() {

    /**
     * Selecting the drawer entry swaps the content frame, so the list has to be fetched again
     * after the selection.
     */
    private fun openFixtures(root: RootActivity): RecyclerView {
        select(root, R.id.nav_fixtures)
        return contentList(root)
    }

    private fun scrollToEnd(list: RecyclerView) {
        // The adapter must hold at least one item. With an empty adapter this would scroll to
        // position -1.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idle()
    }

    /** A fixture of the team starting the given hours from now. */
    private fun putFixture(id: String, hours: Int, active: Boolean = false) {
        // Negative hours give a past game. For example, -24 starts exactly a day before now.
        val start = Date(System.currentTimeMillis() + hours * 3600_000L)
        // The merge keeps any fields a document already has, so rewriting an existing id only
        // changes the fields given here.
        firestore.collection("fixtures").document(id).set(mapOf(
            "fixture_teams" to listOf(mapOf("name" to "בית $id"), mapOf("name" to "חוץ $id")),
            "start_time" to SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(start),
            "is_active" to active, "game_time" to if (active) 10 else -1,
            "related_to" to mapOf(TEAM to start.time / 1000)), SetOptions.merge())
    }

    private fun fixtureIntent(id: String) = Intent(app, ExpandedFixtureActivity::class.java).putExtra("fixture_id", id)

    private fun openFixture(id: String) = launch(ExpandedFixtureActivity::class.java, fixtureIntent(id))

    @Test
    fun fixturesListShowsNewestFirstWithTheActiveGameAndOpensTheTappedOne() {
        val root = launchRoot()
        val list = openFixtures(root)

        val rows = rows(list)
        // Three fixtures in the sample data relate to the team. Each row's first two texts are its
        // competition header, so drop(2) leaves the teams, the score and any minute or broadcast
        // line.
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(listOf("גביע המדינה", "ליגת העל"), rows.take(2).map { it[0] })
        assertEquals(listOf("האדומים", "-:-", "הירוקים"), rows[0].drop(2))
        assertEquals(listOf("הצהובים", "1:1", "האדומים", "67", "שידור בספורט 2"), rows[1].drop(2))
        // Only the active game's row gets the highlighted background, and the row above it has
        // none.
        assertEquals(R.drawable.active_game_background_rect,
            shadowOf(list.getChildAt(1).findViewById<LinearLayout>(R.id.root_linear_layout).background).createdFromResId)
        assertNull(list.getChildAt(0).background)

        // Tapping the active row must start ExpandedFixtureActivity for that fixture, which shows
        // the same 1:1 score.
        list.getChildAt(1).performClick()
        val fixture = follow(root, ExpandedFixtureActivity::class.java)
        assertEquals("1:1", fixture.findViewById<android.widget.TextView>(R.id.tv_score).text)
    }

    @Test
    fun fixtureScreenShowsHeaderAndTheTabsItsDataAllows() {
        val played = openFixture("f-played")
        // A finished game shows its header and then two tab titles.
        assertEquals(listOf("האדומים", "1:3", "הסתיים", "הכחולים", "פרטים", "הרכבים"), texts(played).take(6))
        // Rows for the two sides are mirrored. The first event row puts the player before the
        // minute, and the third puts the minute first.
        val events = (played.findViewById<ViewPager>(R.id.pager).getChildAt(0) as RecyclerView)
        assertEquals(listOf("ערן זהבי", "'12"), texts(events.getChildAt(0)))
        assertEquals(listOf("'55", "דור טורגמן(פ׳)"), texts(events.getChildAt(2)))

        // The saved state must survive being written to a Parcel, as it is when the system keeps
        // it.
        val state = Bundle()
        Robolectric.buildActivity(ExpandedFixtureActivity::class.java, fixtureIntent("f-played")).setup()
            .also { idle() }.saveInstanceState(state)
        Parcel.obtain().writeBundle(state)

        val upcoming = openFixture("f-upcoming")
        // A game not yet started offers a single tab.
        assertEquals(listOf("האדומים", "-:-", "טרם החל", "הירוקים", "הרכב משוער"), texts(upcoming).take(5))

        val active = openFixture("f-active")
        assertEquals(listOf("הצהובים", "1:1", "67", "האדומים"), texts(active))
        // A live game with no events or lineups yet has no tabs at all.
        assertEquals(0, active.findViewById<ViewPager>(R.id.pager).adapter!!.count)

        // A lineup added to the open fixture's document must show up on the screen already
        // running, as a new lineups tab.
        firestore.collection("fixtures").document("f-active").set(mapOf("home_lineup" to listOf(
            mapOf("player_number" to 1, "player_name" to "דניאל פרץ", "status" to 1))), SetOptions.merge())
        idle()
        assertEquals(listOf("הרכבים", "1", "דניאל פרץ", "ספסל"), texts(active).drop(4))

        // A fixture id with no document ends in the generic error toast.
        openFixture("missing")
        assertEquals("אירעה שגיאה", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fixturesPageByStartTimeAndMarkTheNextGame() {
        for (id in listOf("f-played", "f-active", "f-upcoming")) {
            // With the sample fixtures set to 0 for the team, only the twelve fixtures written
            // below show up in the pages, as the counts further down confirm.
            firestore.collection("fixtures").document(id).set(mapOf("related_to" to mapOf(TEAM to 0)), SetOptions.merge())
        }
        // p1 starts 24 hours ahead and p2 starts now. Each later one starts a day earlier, down to
        // p12, 240 hours ago.
        for (i in 1..12) putFixture("p$i", 48 - i * 24)
        val root = launchRoot()
        val list = openFixtures(root)
        val fragment = root.supportFragmentManager.findFragmentById(R.id.content_frame) as FixturesFragment

        // The first page holds ten fixtures, newest start first.
        assertEquals(10, fragment.fixtures.size)
        assertEquals((1..10).map { "p$it" }, fragment.fixtures.map { it.id })
        // Only p1 carries the next-game mark.
        assertEquals(listOf("p1"), fragment.fixtures.filter { it.isNextGame }.map { it.id })

        scrollToEnd(list)
        // Reaching the end of the list loads the next page, which holds the last two fixtures.
        assertEquals(listOf("p10", "p11", "p12"), fragment.fixtures.takeLast(3).map { it.id })

        // A change to a fixture that is already loaded replaces it in place, so the count stays at
        // 12.
        firestore.collection("fixtures").document("p12").set(mapOf("game_time" to 80), SetOptions.merge())
        idle()
        assertEquals(12, list.adapter!!.itemCount)
        assertEquals(80, fragment.fixtures.single { it.id == "p12" }.gameTime)

        // Rewriting p2 as a live game neither duplicates it nor keeps any next-game mark, although
        // p1 still lies ahead.
        putFixture("p2", 0, active = true)
        idle()
        assertEquals(12, fragment.fixtures.size)
        assertTrue(fragment.fixtures.single { it.id == "p2" }.isActive)
        assertTrue(fragment.fixtures.none { it.isNextGame })

        // Scrolling past the last page shows the toast and stops further fetching, while the list
        // keeps its adapter.
        scrollToEnd(list)
        assertEquals("No More Fixtures", ShadowToast.getTextOfLatestToast())
        assertEquals(false, fragment.shouldFetchMorePages)
        assertNotNull(list.adapter)
    }
}
