/*
 * The app's host here: loads the Firestore stand-in from a JSON file (-Dsample, by default
 * stubs/sample-data.json), starts the launcher activity with the launcher's intent, starts in turn
 * each activity that the app asks for, and prints the activity on screen and the texts its visible
 * views show. Its name keeps it out of the test run; the README's start command runs it.
 */
package com.selvefen.theredshirt

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        FirebaseFirestore.getInstance().load(File(System.getProperty("sample") ?: "stubs/sample-data.json"))
        // The host's clock, not the test clock's start, is what the app's relative times read.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        val application = RuntimeEnvironment.getApplication()
        var intent = application.packageManager.getLaunchIntentForPackage(application.packageName)
        var activity: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            intent = shadowOf(activity).nextStartedActivity
        }
        println("On screen: " + activity!!.javaClass.simpleName)
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
