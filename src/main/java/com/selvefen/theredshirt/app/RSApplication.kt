/*
 * Sets up Firebase, the mobile ads SDK and the user, news and notification services at process
 * start, then registers a callback that reports only the first activity creation. At that moment
 * it reads the current user id: with one, it fetches the user and sets the admin topic
 * subscription from the role; without one, or with a missing user document, it signs in
 * anonymously and saves the result. The lateinit fields are assigned in init, before any activity
 * exists, because the callback reads them.
 */
package com.selvefen.theredshirt.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.widget.Toast

import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.selvefen.theredshirt.R
import com.selvefen.theredshirt.model.entities.UserRole
import com.selvefen.theredshirt.model.services.NewsService
import com.selvefen.theredshirt.model.services.NotificationTopic
import com.selvefen.theredshirt.model.services.NotificationsService
import com.selvefen.theredshirt.model.services.UserService

import io.reactivex.functions.Consumer

import java.util.concurrent.atomic.AtomicBoolean

class RSApplication : Application(), RSActivityLifecycleCallbacksListener {

    lateinit var mApplicationContext: Context
    lateinit var mUserService: UserService
    lateinit var mNewsService: NewsService
    lateinit var mNotificationsService: NotificationsService

    override fun onCreate() {
        super.onCreate()
        init()
    }

    private fun init() {
        //Initializing Firebase
        FirebaseApp.initializeApp(applicationContext)

        // Init mobile ads sdk
        MobileAds.initialize(applicationContext, getString(R.string.ad_mob_app_id))

        // Saving applicationContext
        mApplicationContext = applicationContext

        //Init UserService
        mUserService = UserService()

        //Init NewsService
        mNewsService = NewsService()

        //Init NotificationsService
        mNotificationsService = NotificationsService(applicationContext)

        //Register lifecycle callbacks
        registerActivityLifecycleCallbacks(RSActivityLifecycleCallbacks(this))
    }

    /**
     * Reached once, from the registered callbacks, on the first activity creation.
     */
    override fun onFirstActivityCreated() {
        // Check current user
        val userId = mUserService.getCurrentUserId()

        // If there is a current user, fetch the user
        if (userId != null) {
            mUserService.fetchUser(userId)
                .subscribe(Consumer {
                    it.let {
                        // Update the admin topic subscription by the user's role
                        val isAdmin = it.role == UserRole.ADMIN.value
                        mNotificationsService.updateSubscription(NotificationTopic.ADMIN, isAdmin)
                    }
                }, Consumer {
                    // The exact message text decides the path: a missing user document is treated
                    // like having no user, so a new anonymous account is made, while any other
                    // failure only shows a toast.
                    if (it.message.equals("Document not found")) {
                        signInAnonymously()
                    } else {
                        Toast.makeText(this, "אירעה שגיאה", Toast.LENGTH_SHORT).show()
                    }
                })
            // Called right after subscribe returns, not from the success handler, so it does not
            // depend on the fetch outcome.
            mUserService.saveUser(userId)

        // Else, sign in user
        } else {
            signInAnonymously()
        }
    }

    private fun signInAnonymously() {
        mUserService.signInAnonymously()
            .subscribe(Consumer {
                // Saves whatever the sign-in emits; on failure nothing is saved.
                mUserService.saveUser(it)
            }, Consumer {
                Toast.makeText(this, "אירעה שגיאה", Toast.LENGTH_SHORT).show()
            })
    }

    private class RSActivityLifecycleCallbacks(val listener: RSActivityLifecycleCallbacksListener) : Application.ActivityLifecycleCallbacks {
        /**
         * getAndSet returns the old value atomically; e.g. activities A then B: A sees false and
         * notifies, B sees true and returns.
         */
        private var mInitializedLaunchComponents = AtomicBoolean(false)

        /**
         * Other lifecycle events are ignored.
         */
        override fun onActivityPaused(activity: Activity?) {}
        override fun onActivityResumed(activity: Activity?) {}
        override fun onActivityStarted(activity: Activity?) {}
        override fun onActivityDestroyed(activity: Activity?) {}
        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}
        override fun onActivityStopped(activity: Activity?) {}

        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
            if (mInitializedLaunchComponents.getAndSet(true)) {
                return
            }
            listener.onFirstActivityCreated()
        }

    }
}
