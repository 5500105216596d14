/*
 * What the tests share: the sample data in the Firestore stand-in, a clock that agrees with the
 * host's, the main looper run, activities started as the app starts them, and the texts on screen.
 * Each test's application starts Firebase afresh, as a new process would: the default app and the
 * messaging client's singletons from the test before are let go.
 */
package com.selvefen.theredshirt

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import com.selvefen.theredshirt.activities.RootActivity
import com.selvefen.theredshirt.app.RSApplication
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.lang.reflect.Modifier

const val TEAM = "42"

abstract class AppTestSupport {

    val app: RSApplication get() = RuntimeEnvironment.getApplication() as RSApplication

    val firestore: FirebaseFirestore get() = FirebaseFirestore.getInstance()

    @Before
    fun loadSampleData() {
        firestore.load(File("stubs/sample-data.json"))
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    }

    @After
    fun releaseFirebase() {
        FirebaseApp.getInstance().delete()
        for (type in listOf(FirebaseMessaging::class.java, FirebaseInstanceId::class.java)) {
            type.declaredFields.filter { Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers) }
                .forEach { it.isAccessible = true; it.set(null, null) }
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    fun launchRoot(): RootActivity = launch(RootActivity::class.java,
        Intent(app, RootActivity::class.java).putExtra("team_id", TEAM))

    /** Picks a drawer entry as a tap on it does. */
    fun select(root: RootActivity, id: Int) {
        root.onNavigationItemSelected(root.findViewById<NavigationView>(R.id.nav_view).menu.findItem(id))
        idle()
    }

    /** The list a drawer screen shows in the root screen's content frame. */
    fun contentList(root: RootActivity) = root.findViewById<ViewGroup>(R.id.content_frame).getChildAt(0) as RecyclerView

    /** The texts of each row the list shows. */
    fun rows(list: RecyclerView) = (0 until list.childCount).map { texts(list.getChildAt(it)) }

    /** The activity that the given one asked to start next, started with that intent. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return launch(type, intent)
    }

    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.findViewById<View>(android.R.id.content))

    /** The topic operations that the served messaging client keeps queued for its server. */
    fun topicOperations(): List<String> = FirebaseApp.getInstance().applicationContext
        .getSharedPreferences("com.google.android.gms.appid", 0)
        .getString("topic_operation_queue", "")!!.split(",").filter { it.isNotEmpty() }
}
