/*
 * Turns incoming Firebase Cloud Messaging data payloads into local notifications.
 * onMessageReceived reads title, alert and an optional imageUrl from the data map, downloads the
 * image when one is given, and builds a tap action that opens InitiationActivity. It then hands
 * all of this to sendNotification, which picks a sound, creates the channel on Android O and
 * later, and posts under one fixed id. Each new message therefore replaces the one shown before.
 * Payloads that only carry a notification part are logged and nothing is shown.
 */
package com.selvefen.theredshirt.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.preference.PreferenceManager
import android.support.v4.app.NotificationCompat
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.selvefen.theredshirt.R
import com.selvefen.theredshirt.activities.InitiationActivity
import java.net.HttpURLConnection
import java.net.URL

class RSFirebaseMessagingService : FirebaseMessagingService()
{
    override fun onMessageReceived(remoteMessage: RemoteMessage?)
    {
        Log.d(TAG, "From: " + remoteMessage?.from)

        // Check if message contains a data payload.
        if (remoteMessage == null)  return

        if (remoteMessage.data.isNotEmpty())
        {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)

            // The app name stands in when the payload has no "title" key.
            val default = this.getString(R.string.app_name)
            val title = remoteMessage.data["title"] ?: default
            val msg = remoteMessage.data["alert"]!!
            val imageUrl = remoteMessage.data["imageUrl"]

            val logo = BitmapFactory.decodeResource(this.resources, R.drawable.notification_logo)

            val imageBitmap = when
            {
                // The download runs synchronously here, since FirebaseMessagingService calls
                // onMessageReceived off the main thread. A null from a failed download or an
                // undecodable stream falls back to the bundled logo.
                imageUrl != null -> this.getBitmapFromUrl(imageUrl) ?: logo
                else -> logo
            }

            val pendingIntent = this.createPendingIntent(remoteMessage.data)

            // -1 means no sound resource, so the sound comes from the user's preference or the
            // system default.
            sendNotification(title, msg, imageBitmap, -1, pendingIntent)
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: " + it.body)
        }
    }

    private fun sendNotification(title: String, msg: String, image: Bitmap, soundResourceId: Int, contentIntent: PendingIntent?)
    {
        // The value is treated as a URI string and is null when the preference was never set.
        val notificationSound = PreferenceManager.getDefaultSharedPreferences(this.applicationContext)
            .getString(this.getString(R.string.pref_key_notifications_ringtone), null)

        val sound = when
        {
            // A ringtone the user picked wins; unset, the resource and then the system default
            // follow.
            notificationSound != null -> Uri.parse(notificationSound)
            soundResourceId != -1 -> Uri.parse("android.resource://${this.applicationContext.packageName}/$soundResourceId")
            else -> RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        }

        // The same id is used for the builder and for the channel created below. On Android O and
        // later, a notification is shown only if a channel with that id exists.
        val channelId = this.getString(R.string.default_notification_channel_id)
        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.notification_logo)
            .setLargeIcon(image)
            .setContentTitle(title)
            .setContentText(msg)
            .setStyle(NotificationCompat.BigTextStyle().bigText(msg))
            .setSound(sound)
            .setLights(Color.RED, 3000, 3000)
            .setAutoCancel(true)

        if (contentIntent != null)
        {
            builder.setContentIntent(contentIntent)
        }

        val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.O)
        {
            val channel = NotificationChannel(
                    channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT)

            // Creating a channel whose id already exists leaves the user's settings for it in
            // place, so repeating this for every message is harmless.
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed id 0 makes each new message replace the previous notification.
        notificationManager.notify(0, builder.build())
    }

    private fun createPendingIntent(data: Map<String, String>): PendingIntent?
    {
        // A missing or non-numeric not_type returns null, and the notification then has no tap
        // action. For example, "3" parses to 3, which maps to NEWS below.
        val given = data["not_type"]?.toIntOrNull() ?: return null
        val intent = Intent(this.applicationContext, InitiationActivity::class.java)
        for (entry in data)
        {
            // Every payload entry is passed to the activity as a string extra, including not_type
            // itself.
            intent.putExtra(entry.key, entry.value)
        }
        //if active, bring to front, if not active, create new
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // A number outside 0 to 6 sets no tap action either.
        val type = NotificationType.values().firstOrNull { it.value == given } ?: return null
        return when(type)
        {
            // All branches share request code 0. FLAG_CANCEL_CURRENT invalidates the earlier
            // PendingIntent for this intent, while FLAG_UPDATE_CURRENT keeps it and replaces its
            // extras, so either way a tap delivers the latest data.
            NotificationType.NEWS ->
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
            NotificationType.LINEUP ->
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            else ->
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    /**
     * Returns null on any exception, such as a malformed URL or a failed connection.
     */
    private fun getBitmapFromUrl(imageUrl: String): Bitmap?
    {
        try
        {
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            // use closes the stream after decoding, and then the connection is dropped.
            // decodeStream itself gives null when the bytes are not an image.
            return input.use { BitmapFactory.decodeStream(it) }.also { connection.disconnect() }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            return null
        }
    }

    /**
     * The values match the numbers sent in not_type. UNKNOWN and any type without its own branch
     * take the else branch in createPendingIntent.
     */
    enum class NotificationType(val value: Int)
    {
        UNKNOWN(0),
        LINEUP(1), GAME_DAY(2), NEWS(3), PERSONAL_MESSAGE(4), GENERAL(5), SOCIAL(6)
    }

    companion object
    {
        private const val TAG = "RSMessagingService"
    }
}
