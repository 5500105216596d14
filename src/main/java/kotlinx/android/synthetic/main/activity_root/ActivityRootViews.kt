/*
 * The views of activity_root by their ids, as RootActivity reads them.
 */
package kotlinx.android.synthetic.main.activity_root

import android.app.Activity
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.Toolbar
import com.google.android.gms.ads.AdView
import com.selvefen.theredshirt.R

/**
 * Each read is a new findViewById on the current content view, and it throws when the id is
 * missing there.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.drawer_layout: DrawerLayout get() = findViewById(R.id.drawer_layout)
val Activity.adView: AdView get() = findViewById(R.id.adView)
val Activity.nav_view: NavigationView get() = findViewById(R.id.nav_view)
