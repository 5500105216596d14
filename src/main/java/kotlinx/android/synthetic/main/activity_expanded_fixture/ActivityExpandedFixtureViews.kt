/*
 * The views of activity_expanded_fixture by their ids, as ExpandedFixtureActivity reads them.
 */
package kotlinx.android.synthetic.main.activity_expanded_fixture

import android.app.Activity
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.selvefen.theredshirt.R

/**
 * Each property calls findViewById again on every read, with no caching, against the activity's
 * current content view. A read throws, rather than giving null, when the id is missing from that
 * view.
 */
val Activity.pager: ViewPager get() = findViewById(R.id.pager)
val Activity.slidingTabs: SmartTabLayout get() = findViewById(R.id.slidingTabs)
/**
 * If an id is bound to a view of another type, the ClassCastException comes when the property is
 * read, not when the layout is inflated.
 */
val Activity.expanded_fixture_progress_bar: ProgressBar get() = findViewById(R.id.expanded_fixture_progress_bar)
val Activity.tv_home_team_name: TextView get() = findViewById(R.id.tv_home_team_name)
val Activity.iv_home_team_logo: ImageView get() = findViewById(R.id.iv_home_team_logo)
val Activity.tv_away_team_name: TextView get() = findViewById(R.id.tv_away_team_name)
val Activity.iv_away_team_logo: ImageView get() = findViewById(R.id.iv_away_team_logo)
val Activity.tv_score: TextView get() = findViewById(R.id.tv_score)
val Activity.tv_game_time: TextView get() = findViewById(R.id.tv_game_time)
