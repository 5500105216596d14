/*
 * Hosts a navigation drawer that swaps news, fixtures and standings fragments into one content
 * frame, shows a banner ad, and turns push-notification extras into detail screens. The team id
 * read from the launch intent is passed to every fragment and to the screens opened from here.
 * onCreate shows news first, then handles the intent, and onNewIntent handles later intents the
 * same way. Drawer taps, back presses and notifications all go through onNavigationItemSelected,
 * and onAttachFragment sets the toolbar title from the type of fragment that arrives.
 */
package com.selvefen.theredshirt.activities

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.selvefen.theredshirt.R
import com.selvefen.theredshirt.fragments.fixtures.FixturesFragment
import com.selvefen.theredshirt.fragments.news.NewsListFragment
import com.selvefen.theredshirt.fragments.standings.StandingsFragment
import com.selvefen.theredshirt.model.entities.Fixture
import com.selvefen.theredshirt.model.entities.NewsItem
import com.selvefen.theredshirt.model.entities.StandingsEntry
import com.selvefen.theredshirt.services.RSFirebaseMessagingService
import kotlinx.android.synthetic.main.activity_root.*

class RootActivity : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener,
    NewsListFragment.OnListFragmentInteractionListener,
    FixturesFragment.OnListFragmentInteractionListener,
    StandingsFragment.OnListFragmentInteractionListener {

    // Only the news fragment is added with this tag, so onBackPressed can tell whether news is the
    // screen on show.
    private val NEWS_FRAGMENT_TAG = "NEWS_FRAGMENT_TAG"
    // Empty until onCreate reads the launch extras; every fragment, the settings screen and news
    // detail receive this value.
    private var teamId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_root)

        setSupportActionBar(toolbar)

        // Must run before moveToNewsScreen, because the news fragment is built with teamId.
        teamId = intent.extras.getString(getString(R.string.team_id))

        val toggle = ActionBarDrawerToggle(
            this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()

        adView.adListener = object: AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                // The ad view is sized to its content only after an ad has loaded.
                adView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
        adView.loadAd(AdRequest.Builder().build())

        nav_view.setNavigationItemSelectedListener(this)

        // News is shown before the intent is handled, so a notification's fragment replaces it
        // rather than the other way round.
        moveToNewsScreen()

        handleIntent(intent)
    }

    override fun onPause() {
        adView.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView.resume()
    }

    override fun onDestroy() {
        adView.destroy()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if(intent != null) {
            handleIntent(intent)
        }
    }

    // Uses the same path as a drawer tap, so the fragment swap and drawer closing match a manual
    // selection.
    private fun moveToNewsScreen() {
        nav_view.setCheckedItem(R.id.nav_news)
        onNavigationItemSelected(nav_view.menu.findItem(R.id.nav_news))
        toolbar.title = getString(R.string.news_title)
    }

    // Back first closes an open drawer, then leaves the activity via the default handling only
    // when news is visible, and otherwise returns to news instead of leaving.
    override fun onBackPressed() {

        val newsFragment = supportFragmentManager.findFragmentByTag(NEWS_FRAGMENT_TAG)

        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else if(newsFragment != null && newsFragment.isVisible) {
            super.onBackPressed()
        } else {
            moveToNewsScreen()
        }
    }

    // No menu is inflated; returning true still lets the options menu be displayed.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> true
            else -> super.onOptionsItemSelected(item)
        }
    }

    // Settings starts another activity instead of swapping a fragment, and an unknown id swaps
    // nothing, but the drawer closes in every case. The returned value tells the NavigationView
    // whether to mark the item as selected.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        var fragment: Fragment? = null
        var tag: String? = null
        var selected = true

        when (item.itemId) {
            R.id.nav_news -> {
                tag = NEWS_FRAGMENT_TAG
                fragment = NewsListFragment.newInstance(this, teamId)
            }

            R.id.nav_fixtures -> {
                fragment = FixturesFragment.newInstance(this, teamId)
            }

            R.id.nav_league_table -> {
                fragment = StandingsFragment.newInstance(this, teamId)
            }

            R.id.nav_settings -> {
                val intent = Intent(this, SettingsActivity::class.java)
                intent.putExtra(getString(R.string.team_id), teamId)
                startActivity(intent)
                // Settings opens a separate screen, so the item is not shown as selected
                selected = false
            }
        }

        // replace removes whatever fragment the frame held; fixtures and standings are added with
        // a null tag.
        fragment?.let {
            supportFragmentManager.beginTransaction()
                .replace(R.id.content_frame, it, tag)
                .commit()
        }

        drawer_layout.closeDrawer(GravityCompat.START)
        return selected
    }

    // Titles are set here by fragment type, so each of the three fragment types gets a matching
    // toolbar title whenever it is attached.
    override fun onAttachFragment(fragment: Fragment?) {
        super.onAttachFragment(fragment)
        when (fragment) {
            is NewsListFragment -> {
                toolbar.title = getString(R.string.news_title)
            }
            is FixturesFragment -> {
                toolbar.title = getString(R.string.fixtures_title)
            }
            is StandingsFragment -> {
                toolbar.title = getString(R.string.league_table_title)
            }
        }
    }

    // A null item or an item with a null id opens nothing.
    override fun onListFragmentInteraction(item: NewsItem?) {
        item?.id?.let {
            openDetailedNewsItemScreen(it)
        }
    }

    override fun onListFragmentInteraction(item: StandingsEntry?) {
        //no-op
    }

    // As with news, a null item or null id is ignored.
    override fun onListFragmentInteraction(item: Fixture?) {
        item?.id?.let {
            openExpandedFixtureScreen(it)
        }
    }

    private fun openDetailedNewsItemScreen(newsItemId: String) {
        val intent = Intent(this, DetailedNewsItemActivity::class.java)
        intent.putExtra(getString(R.string.news_item_id), newsItemId)
        intent.putExtra(getString(R.string.team_id), teamId)
        startActivity(intent)
    }

    // Only the fixture id is passed; unlike news detail, no team id goes with it.
    private fun openExpandedFixtureScreen(fixtureId: String) {
        val intent = Intent(this, ExpandedFixtureActivity::class.java)
        intent.putExtra(getString(R.string.fixture_id), fixtureId)
        startActivity(intent)
    }

    // Intents without the push-data extra are ignored. The "not_type" value is parsed as an
    // integer, so a missing or non-numeric value such as "abc" gives null and returns before
    // anything changes; so does a number that names no notification type.
    private fun handleIntent(intent: Intent) {

        if (intent.hasExtra(getString(R.string.push_data))) {
            val data = intent.getBundleExtra(getString(R.string.push_data))

            val notificationTypeValue = data.getString("not_type")

            val notificationTypeInt = notificationTypeValue?.toIntOrNull() ?: return

            // Picks the enum constant whose value equals the parsed integer.
            val notificationType = RSFirebaseMessagingService.NotificationType
                .values().firstOrNull { it.value == notificationTypeInt } ?: return

            // The matching list fragment is put in place before the detail screen opens, so going
            // back from detail lands on that list.
            when (notificationType) {
                RSFirebaseMessagingService.NotificationType.NEWS -> {
                    nav_view.setCheckedItem(R.id.nav_news)
                    onNavigationItemSelected(nav_view.menu.findItem(R.id.nav_news))
                    val newsItemId = data.getString(getString(R.string.news_item_id))
                    openDetailedNewsItemScreen(newsItemId)
                }
                RSFirebaseMessagingService.NotificationType.LINEUP -> {
                    nav_view.setCheckedItem(R.id.nav_fixtures)
                    onNavigationItemSelected(nav_view.menu.findItem(R.id.nav_fixtures))
                    val fixtureId = data.getString(getString(R.string.fixture_id))
                    openExpandedFixtureScreen(fixtureId)
                }
                else -> {
                    //no-op
                }
            }
        }
    }
}
