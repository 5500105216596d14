/*
 * A PreferenceActivity that runs an AppCompatDelegate, so that it gets the AppCompat action bar.
 */
package com.selvefen.theredshirt.activities

import android.content.res.Configuration
import android.os.Bundle
import android.preference.PreferenceActivity
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatDelegate
import android.view.MenuInflater

/**
 * Routes the lifecycle callbacks, content view, menu inflater and title of a framework
 * PreferenceActivity through an AppCompatDelegate, so that subclasses get an AppCompat action bar
 * through supportActionBar.
 */
abstract class AppCompatPreferenceActivity : PreferenceActivity() {

    /**
     * The delegate is created on first access, and onCreate touches it before anything else does.
     */
    private val delegate: AppCompatDelegate by lazy { AppCompatDelegate.create(this, null) }

    val supportActionBar: ActionBar?
        get() = delegate.supportActionBar

    override fun onCreate(savedInstanceState: Bundle?) {
        // The delegate's view factory has to be installed before super.onCreate, so that every
        // view inflated from then on goes through it.
        delegate.installViewFactory()
        delegate.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        delegate.onPostCreate(savedInstanceState)
    }

    override fun getMenuInflater(): MenuInflater = delegate.menuInflater

    override fun setContentView(layoutResID: Int) {
        // super is not called, so the layout goes only into the delegate's decor, under its action
        // bar.
        delegate.setContentView(layoutResID)
    }

    override fun onPostResume() {
        super.onPostResume()
        delegate.onPostResume()
    }

    override fun onTitleChanged(title: CharSequence, color: Int) {
        super.onTitleChanged(title, color)
        // Keeps the AppCompat action bar's title in step with the activity's title.
        delegate.setTitle(title)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        delegate.onConfigurationChanged(newConfig)
    }

    override fun onStop() {
        super.onStop()
        delegate.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        delegate.onDestroy()
    }
}
