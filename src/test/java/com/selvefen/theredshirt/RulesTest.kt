/*
 * Pins down the model and adapter rules the screens rely on, without any activity running. It
 * covers how stored numeric codes and role strings map to enum values, how times with an offset
 * parse, how a news row tells its age, and how the lineups adapter lays out players. Adapters are
 * built directly and their holders are created and bound by hand against a plain FrameLayout
 * parent, so each check sees exactly the binds it makes.
 */
package com.selvefen.theredshirt

import android.support.v7.widget.RecyclerView
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.selvefen.theredshirt.fragments.fixtures.FixtureDetailsRecyclerViewAdapter
import com.selvefen.theredshirt.fragments.fixtures.FixtureLineupsRecyclerViewAdapter
import com.selvefen.theredshirt.fragments.news.NewsListRecyclerViewAdapter
import com.selvefen.theredshirt.model.entities.Fixture
import com.selvefen.theredshirt.model.entities.FixtureEvent
import com.selvefen.theredshirt.model.entities.FixtureEventSubType
import com.selvefen.theredshirt.model.entities.FixtureEventType
import com.selvefen.theredshirt.model.entities.FixturePlayer
import com.selvefen.theredshirt.model.entities.FixturePlayerLineupStatus
import com.selvefen.theredshirt.model.entities.FixturePlayerSubstituteType
import com.selvefen.theredshirt.model.entities.NewsItem
import com.selvefen.theredshirt.model.entities.User
import com.selvefen.theredshirt.model.entities.UserRole
import com.selvefen.theredshirt.model.modules.GlideApp
import com.selvefen.theredshirt.model.services.NotificationTopic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class RulesTest : AppTestSupport() {

    @Test
    fun storedCodesMapToTypes() {
        assertEquals(listOf(FixtureEventType.GOAL, FixtureEventType.PENALTY_MISSED, FixtureEventType.UNKNOWN),
            listOf(0L, 3L, 7L).map { FixtureEvent(event_type = it).getType() })
        assertEquals(listOf(FixtureEventSubType.OWN_GOAL, FixtureEventSubType.PENALTY, FixtureEventSubType.UNKNOWN),
            listOf(1L, 2L, -1L).map { FixtureEvent(event_sub_type = it).getSubType() })
        assertEquals(listOf(true, false, false), listOf(1, 2, 0).map { FixtureEvent(team = it).isHomeTeam() })
        assertEquals(listOf(FixturePlayerLineupStatus.STARTING, FixturePlayerLineupStatus.SUBSTITUTE, FixturePlayerLineupStatus.UNKNOWN),
            listOf(1L, 2L, 0L).map { FixturePlayer(status = it).getLineupStatus() })
        assertEquals(listOf(FixturePlayerSubstituteType.IN, FixturePlayerSubstituteType.OUT, FixturePlayerSubstituteType.UNKNOWN),
            listOf(1L, 2L, null).map { FixturePlayer(sub_type = it).getSubType() })
        assertEquals(listOf(UserRole.ADMIN, UserRole.NONE, UserRole.NONE),
            listOf("admin", "none", "editor").map { User(role = it).getUserRole() })
        assertEquals(listOf("admin", "7_news", "7_lineup"),
            listOf(NotificationTopic.ADMIN, NotificationTopic.NEWS, NotificationTopic.LINEUP).map { it.topic("7") })
    }

    @Test
    fun storedTimesParseWithTheirOffset() {
        // 19:30 at +0200 and 18:30 at +0100 are the same instant, 17:30 UTC on that day, which is
        // 1797787800000 ms since the epoch.
        assertEquals(1797787800000L, Fixture(startTimeStr = "2026-12-20T19:30:00+0200").getStartTime().time)
        assertEquals(1797787800000L, NewsItem(publishTimeStr = "2026-12-20T18:30:00+0100").publishTime.time)
        // A game time of -1 marks a game that has not started, while 0 already counts as started.
        assertTrue(Fixture(gameTime = -1).isFutureGame)
        assertFalse(Fixture(gameTime = 0).isFutureGame)
        // An empty start time throws ParseException instead of giving a default date.
        try {
            Fixture().getStartTime()
            throw AssertionError("an empty start time parsed")
        } catch (expected: ParseException) {
        }
    }

    @Test
    fun newsRowsTellHowLongAgoTheItemWasPublished() {
        // A zone in which it is about noon now, so that hours ago are still today.
        val utcHour = (System.currentTimeMillis() / 3600_000L % 24).toInt()
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (if (utcHour <= 12) "+" else "-") + Math.abs(12 - utcHour)))
        try {
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            // The extra second puts each item just past its boundary, so 1 minute reads as a
            // minute and 24 hours reads as yesterday.
            val minutesAgo = listOf(1, 5, 60, 180, 24 * 60, 3 * 24 * 60 + 30)
            val items = minutesAgo.map {
                NewsItem(sourceName = "ONE", publishTimeStr = format.format(Date(System.currentTimeMillis() - it * 60_000L - 1000)))
            }
            val adapter = NewsListRecyclerViewAdapter(items, Glide.with(app), null)
            val subtitles = items.indices.map { position ->
                val holder = adapter.onCreateViewHolder(FrameLayout(app), 1)
                adapter.onBindViewHolder(holder, position)
                holder.mSubtitle.text.toString()
            }
            assertEquals(listOf(" לפני דקה", " לפני 5 דקות", " לפני שעה", " לפני 3 שעות", " אתמול", " לפני 3 ימים")
                .map { "פורסם ב - ONE$it" }, subtitles)
        } finally {
            // The default zone is restored even when an assertion fails, so later tests run in the
            // host's zone.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun eventRowReboundToAnEventWithoutIconShowsNone() {
        val adapter = FixtureDetailsRecyclerViewAdapter(listOf(FixtureEvent(event_type = 0, team = 1),
            FixtureEvent(event_type = -1, team = 1)), Glide.with(app))
        val holder = adapter.onCreateViewHolder(FrameLayout(app), 0)
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        assertNull(holder.homeEventIconImageView.drawable)
    }

    @Test
    fun lineupRowsInListAndFieldMode() {
        fun players(vararg numbers: Int) = numbers.map { FixturePlayer(shirtNumber = it, playerName = "שחקן $it") }
        // Starters of the first and fourth lists are paired row by row, as are the players of the
        // second and fifth lists. Rows = max(3, 2) + 1 header + max(1, 3) = 7.
        fun adapter(field: Boolean) = FixtureLineupsRecyclerViewAdapter(players(1, 2, 3), players(12), "",
            players(1, 2), players(13, 14, 15), "", field, GlideApp.with(app), app)
        fun bound(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, position: Int): List<String> {
            val holder = adapter.onCreateViewHolder(FrameLayout(app), adapter.getItemViewType(position))
            adapter.onBindViewHolder(holder, position)
            return texts(holder.itemView)
        }

        val list = adapter(false)
        assertEquals(listOf(1, 1, 1, 3, 2, 2, 2), (0 until list.itemCount).map { list.getItemViewType(it) })
        // Row 2 has no partner, since the fourth list holds only two players, so it shows one
        // side, number first.
        assertEquals(listOf("3", "שחקן 3"), bound(list, 2))
        // The first substitute row pairs 12 with 13, and the right side puts the name before the
        // number.
        assertEquals(listOf("12", "שחקן 12", "שחקן 13", "13"), bound(list, 4))
        assertEquals(listOf("שחקן 15", "15"), bound(list, 6))

        val field = adapter(true)
        // In field mode the three starter rows collapse into a single type-0 row, and the header
        // and substitute rows stay as they were.
        assertEquals(listOf(0, 3, 2, 2, 2), (0 until field.itemCount).map { field.getItemViewType(it) })
        // Position 3 is now the second substitute row, which has only the right-side player, 14.
        assertEquals(listOf("שחקן 14", "14"), bound(field, 3))
    }
}
