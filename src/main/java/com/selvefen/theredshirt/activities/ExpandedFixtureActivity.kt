/*
 * Shows one fixture's screen: a header with both teams, their logos, the score and the game clock,
 * plus swipeable tabs whose set depends on which data the fixture carries. onCreate binds the
 * pager to the sliding tab strip and then subscribes to the fixture fetch. Each emission stores
 * the fixture, redraws the header, rebuilds the tab list and notifies the adapter. The inner
 * adapter reads the activity's fixture and availableTabs directly, so pager positions always map
 * through that list, never straight to enum indexes.
 */
package com.selvefen.theredshirt.activities

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast
import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.selvefen.theredshirt.R
import com.selvefen.theredshirt.fragments.fixtures.EstimatedLineupFragment
import com.selvefen.theredshirt.fragments.fixtures.FixtureDetailsFragment
import com.selvefen.theredshirt.fragments.fixtures.FixtureLineupsFragment
import com.selvefen.theredshirt.model.entities.Fixture
import com.selvefen.theredshirt.model.services.FixturesService
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_expanded_fixture.*

class ExpandedFixtureActivity : AppCompatActivity() {

    private var fixture: Fixture? = null
    // Ordered tabs currently shown; pager position n is availableTabs[n], and the list is cleared
    // and refilled on every fetch emission.
    private var availableTabs: ArrayList<Tabs> = ArrayList()
    // Collects the fetch subscription so onDestroy can cancel it with the activity.
    private val disposables = CompositeDisposable()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expanded_fixture)
        // Forces right-to-left layout for the whole window, whatever the device locale.
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL

        // Throws if the intent has no extras; a missing key yields an empty id.
        val fixtureId = intent.extras!!.getString(getString(R.string.fixture_id),"")
        val sectionsAdapter = SectionsPagerAdapter(supportFragmentManager)

        pager.adapter = sectionsAdapter
        slidingTabs.setDistributeEvenly(true)
        slidingTabs.setSelectedIndicatorColors(getColor(R.color.colorPrimary))
        slidingTabs.setViewPager(pager)

        // The fetch may emit more than once, so only the first emission jumps to page 0 and later
        // updates keep the user's current tab.
        var firstCall = true

        expanded_fixture_progress_bar.visibility = View.VISIBLE

        disposables.add(FixturesService().fetchFixture(fixtureId)
                .subscribe({fixture ->
                    expanded_fixture_progress_bar.visibility = View.GONE
                    this.fixture = fixture
                    updateTopView()
                    updateTabs()
                    sectionsAdapter.notifyDataSetChanged()

                    if (firstCall) {
                        firstCall = false
                        pager.currentItem = 0
                    }

                    // Rebinding after the notify makes the strip rebuild its titles for the new
                    // tab count.
                    slidingTabs.setViewPager(pager)
                    sectionsAdapter.notifyDataSetChanged()
                }, {
                    // Any fetch error only shows a short toast; the progress bar is not hidden
                    // here.
                    Toast.makeText(this,"אירעה שגיאה",Toast.LENGTH_SHORT).show()
                }))
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this,"ExpandedFixture",null)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops delivery of results to views that are being destroyed.
        disposables.dispose()
    }



    private fun updateTopView() {
        if (fixture == null) return

        val fixture = this.fixture
        val glide = Glide.with(this)

        // The first team is treated as home and the last as away.
        val homeTeam = fixture!!.fixtureTeams.first()
        tv_home_team_name.text = homeTeam.name
        glide.load(homeTeam.logoUrl).into(iv_home_team_logo)

        val awayTeam = fixture.fixtureTeams.last()
        tv_away_team_name.text = awayTeam.name
        glide.load(awayTeam.logoUrl).into(iv_away_team_logo)

        // score[0] is home and score[1] is away; a negative value in either means no score, so [2,
        // 1] shows "1:2" and [-1, 0] shows "-:-".
        val homeScore = fixture.score[0]
        val awayScore = fixture.score[1]
        val scoreText = if (homeScore < 0 || awayScore < 0) "-:-" else "$awayScore:$homeScore"
        tv_score.text = scoreText

        // A positive gameTime shows the minute while active and the match-over text otherwise,
        // e.g. 67 shows "67"; zero or negative shows the not-started text.
        val gameTimeText = if (fixture.gameTime > 0) {
            if (fixture.isActive) fixture.gameTime.toString()
            else getString(R.string.match_over)
        }
        else getString(R.string.match_not_started)

        tv_game_time.text = gameTimeText
    }


    private fun updateTabs() {
        if (fixture == null) return

        availableTabs.clear()
        val fixture = this.fixture

        // Null events count as zero, so DETAILS appears only with at least one event.
        if (fixture!!.fixtureEvents?.size ?: 0 > 0) {
            availableTabs.add(Tabs.DETAILS)
        }

        when {
            // Only the first matching branch runs, so LINEUPS and ESTIMATED_LINEUP are never both
            // added; e.g. no events and only awayLineup set gives [LINEUPS], a single page, where
            // the missing home lineup shows as empty.
            fixture.homeLineup != null || fixture.awayLineup != null -> availableTabs.add(Tabs.LINEUPS)
            fixture.isFutureGame && fixture.estimatedLineup != null -> availableTabs.add(Tabs.ESTIMATED_LINEUP)
        }


    }





    // index picks the title from the expanded_fixture_tabs_titles array, so that array must follow
    // this enum's order.
    enum class Tabs(val index : Int) {
        DETAILS(0),
        LINEUPS(1),
        ESTIMATED_LINEUP(2),
        HEAD_TO_HEAD(3),
    }




    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            // Before the first fetch result the count is zero, so this blank fragment is a guard
            // only.
            if (fixture == null) return Fragment()

            val fixture = this@ExpandedFixtureActivity.fixture!!
            val selectedTab = availableTabs[position]

            return when (selectedTab) {
                Tabs.DETAILS -> FixtureDetailsFragment.newInstance(applicationContext,fixture.fixtureEvents!!)
                Tabs.LINEUPS -> {
                    val homeTeam = fixture.fixtureTeams.first()
                    val awayTeam = fixture.fixtureTeams.last()

                    FixtureLineupsFragment.newInstance(applicationContext,
                            homePlayers = fixture.homeLineup ?: ArrayList(), awayPlayers = fixture.awayLineup ?: ArrayList(),
                            homeTeamImageUrl = homeTeam.logoUrl ?: "", awayTeamImageUrl = awayTeam.logoUrl ?: "",
                            fieldPositionsAvailable = fixture.fieldPositionsAvailable ?: false)
                }
                Tabs.ESTIMATED_LINEUP -> EstimatedLineupFragment.newInstance(applicationContext,fixture.estimatedLineup!!)
                Tabs.HEAD_TO_HEAD -> Fragment()
            }
        }

        /**
         * Zero until a fixture arrives, so the pager starts empty.
         */
        override fun getCount(): Int = availableTabs.size


        override fun getPageTitle(position: Int): CharSequence? {

            val selectedTab : Tabs = availableTabs[position]

            val tabsTitles = resources.getStringArray(R.array.expanded_fixture_tabs_titles)
            return tabsTitles[selectedTab.index]
        }
    }
}
