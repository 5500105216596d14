/*
 * Keeps the device's Firebase Cloud Messaging topic subscriptions in line with the user's news and
 * lineup preferences and the current team. It also sends notifications through the callable
 * sendNotification Cloud Function. Subscriptions are recomputed at construction and each time
 * mTeamId is assigned. Until a team id is set, team topics resolve to null and nothing is
 * subscribed for them.
 */
package com.selvefen.theredshirt.model.services

import android.content.Context
import android.preference.PreferenceManager
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.messaging.FirebaseMessaging
import com.selvefen.theredshirt.R

class NotificationsService(private val mContext: Context) {
    private var functions: FirebaseFunctions = FirebaseFunctions.getInstance()
    /**
     * Assigning a team applies both stored preferences to that team's news and lineup topics right
     * away; a team assigned before it is first unsubscribed from its own topics.
     */
    var mTeamId: String? = null
        set(teamId) {
            if (field != null && field != teamId) {
                updateSubscription(NotificationTopic.NEWS, false)
                updateSubscription(NotificationTopic.LINEUP, false)
            }
            field = teamId
            updateAllSubscription()
        }

    init {
        updateAllSubscription()
    }

    private fun updateAllSubscription() {
        // update news and lineup topic subscriptions
        var newsEnabled = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean(mContext.getString(R.string.pref_key_news_notifications), true)
        updateSubscription(NotificationTopic.NEWS, newsEnabled)
        var lineupEnabled = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean(mContext.getString(R.string.pref_key_lineup_notifications), true)
        updateSubscription(NotificationTopic.LINEUP, lineupEnabled)
    }

    /**
     * ADMIN needs no team, so it resolves even when mTeamId is null; team topics without a team
     * give null, which turns updateSubscription into a no-op.
     */
    private fun topicString(fromTopic: NotificationTopic): String? {
        return when (fromTopic) {
            NotificationTopic.ADMIN -> fromTopic.value
            else -> mTeamId?.let { fromTopic.topic(it) }
        }
    }

    fun updateSubscription(topic: NotificationTopic, subscribe: Boolean) {
        topicString(topic)?.let {s ->
            if (subscribe) {
                // The outcome is only printed; failures are neither retried nor passed back to the
                // caller.
                FirebaseMessaging.getInstance().subscribeToTopic(s)
                        .addOnCompleteListener { task ->
                            val msg = "Subscribed to $s" + "topic with error = ${task.exception}"
                            print(msg)
                        }
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(s)
                        .addOnCompleteListener { task ->
                            val msg = "Unsubscribed from $s" + "topic with error = ${task.exception}"
                            print(msg)
                        }
            }
        }
    }


    /**
     * Title and imageUrl are added only when non-null. The function therefore never receives those
     * keys with null values, and the returned Task yields the function's result cast to String.
     */
    fun sendNotification(topic: String, title: String?, message: String, imageUrl: String?, options: Map<String, Any>) : Task<String> {
        // Call the sendNotification cloud function
        val data = hashMapOf(
                "topic" to topic,
                "body" to message,
                "payload" to options)
        title?.let {
            data["title"] = title
        }
        imageUrl?.let{
            data["imageUrl"] = it
        }
        return functions
                .getHttpsCallable("sendNotification")
                .call(data)
                .continueWith { task ->
                    task.result?.data as String
                }
    }
}
