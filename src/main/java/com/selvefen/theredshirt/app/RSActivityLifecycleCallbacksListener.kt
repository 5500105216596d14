/*
 * Contract for code that must react once, when the app's first activity is created.
 */
package com.selvefen.theredshirt.app

interface RSActivityLifecycleCallbacksListener {
    fun onFirstActivityCreated()
}
