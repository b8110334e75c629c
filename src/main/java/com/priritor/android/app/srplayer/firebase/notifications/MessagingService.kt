/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification whose tap target
 * depends on the message's data payload. onMessageReceived reads the notification title and body,
 * then picks one of three builders by the keys present in the data map. Each builder posts a
 * notification under the channel and group ids taken from string resources. Before posting its
 * message, each builder may first post or refresh a group summary that shares the message's
 * PendingIntent. Message ids come from SRPlayerApplication.nextId(), while the summary always uses
 * the fixed id 0.
 */
package com.priritor.android.app.srplayer.firebase.notifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.priritor.android.app.srplayer.R
import com.priritor.android.app.srplayer.activity.MajorActivity
import com.priritor.android.app.srplayer.application.SRPlayerApplication
import com.priritor.android.app.srplayer.preferences.Preferences
import com.priritor.android.app.srplayer.player.VideoPlayer

class MessagingService : FirebaseMessagingService() {

    /**
     * Keys looked up in the message's data map. onMessageReceived tests KEY_VIDEO_URL before
     * KEY_UPDATE_APP, so a payload holding both keys is handled as a video message.
     */
    companion object {
        val TAG: String = "MessagingService"

        val KEY_VIDEO_URL: String = "video_url"
        val KEY_UPDATE_APP: String = "update_app"

        /**
         * Function forms of the two keys, returning the same strings as the fields.
         */
        fun getKeyVideoUrl() = KEY_VIDEO_URL
        fun getKeyUpdateApp() = KEY_UPDATE_APP
    }

    /**
     * Posts the summary notification of the group that every message here joins. Its text is the
     * plural resource chosen by the quantity SRPlayerApplication.count(); for example, a count of
     * 3 selects the "other" form in English. DEFAULT_ALL requests the default sound, vibration and
     * lights for the summary, unlike the messages, which request only DEFAULT_SOUND.
     */
    private fun generateSummaryNotification(
        manager: NotificationManager,
        channel: String,
        group: String,
        color: Int,
        pendingIntent: PendingIntent
    ) {
        val contentText: String = resources.getQuantityString(R.plurals.label_text_number_of_messages, SRPlayerApplication.count())

        val builder: NotificationCompat.Builder = NotificationCompat.Builder(this, channel)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setColor(color)
                .setGroup(group)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setContentText(contentText)
                .setGroupSummary(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pendingIntent)

        // The id is always 0, so each call replaces the previous summary instead of adding a
        // second one.
        manager.notify(0, builder.build())
    }

    /**
     * Posts a message notification whose tap views the app's store page through a market: URI with
     * ACTION_VIEW. onMessageReceived reaches it only when the data map holds KEY_UPDATE_APP.
     */
    private fun createNotification(messageBody: String?,
                                   messageTitle: String?) {
        val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channelId: String = getString(R.string.default_notification_channel_id)
        val groupId: String = getString(R.string.default_notification_group_id)

        val color: Int = ContextCompat.getColor(this, R.color.colorPrimary)
        val uriToRate: Uri = Uri.parse("market://details?id=com.priritor.android.app.srplayer")
        val intent: Intent = Intent(Intent.ACTION_VIEW)
        intent.data = uriToRate
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // All three builders use request code 0. With FLAG_ONE_SHOT the PendingIntent can be sent
        // once, and the summary posted below receives this same PendingIntent.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        // The summary goes out before the new message, and only when count() is above zero. With a
        // count of 0, the message is posted alone.
        if (SRPlayerApplication.count() > 0) {
            generateSummaryNotification(notificationManager, channelId, groupId, color, pendingIntent)
        }

        val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setColor(color)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setGroup(groupId)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setNumber(-1)
                .setSound(defaultSoundUri)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setContentIntent(pendingIntent)

        // The id comes from nextId(). An id equal to one already on screen would replace that
        // notification instead of adding a new one.
        notificationManager.notify(SRPlayerApplication.nextId(), notificationBuilder.build())
    }

    /**
     * Builds the same notification as createNotification, but a tap starts VideoPlayer with the
     * payload's URI as the intent data.
     */
    private fun createNotification4VideoPlayback(messageBody: String?,
                                                 messageTitle: String?,
                                                 videoUri: Uri) {
        val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channelId: String = getString(R.string.default_notification_channel_id)
        val groupId: String = getString(R.string.default_notification_group_id)

        val color: Int = ContextCompat.getColor(this, R.color.colorPrimary)
        val intent: Intent = Intent(this, VideoPlayer::class.java)
        intent.data = videoUri
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val pendingIntent: PendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        if (SRPlayerApplication.count() > 0) {
            generateSummaryNotification(notificationManager, channelId, groupId, color, pendingIntent)
        }

        val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setColor(color)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setGroup(groupId)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setNumber(-1)
                .setSound(defaultSoundUri)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setContentIntent(pendingIntent)

        notificationManager.notify(SRPlayerApplication.nextId(), notificationBuilder.build())
    }

    /**
     * Builds the same notification again, with a tap opening MajorActivity and carrying no data.
     * onMessageReceived uses it when the data map has neither key.
     */
    private fun createNotification4AppUpdate(messageBody: String?,
                                             messageTitle: String?) {
        val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val channelId: String = getString(R.string.default_notification_channel_id)
        val groupId: String = getString(R.string.default_notification_group_id)

        val color: Int = ContextCompat.getColor(this, R.color.colorPrimary)
        val intent: Intent = Intent(this, MajorActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val pendingIntent: PendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        if (SRPlayerApplication.count() > 0) {
            generateSummaryNotification(notificationManager, channelId, groupId, color, pendingIntent)
        }

        val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setColor(color)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setGroup(groupId)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setNumber(-1)
                .setSound(defaultSoundUri)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setContentIntent(pendingIntent)

        notificationManager.notify(SRPlayerApplication.nextId(), notificationBuilder.build())
    }

    /**
     * Title and body come from the notification part of the message and may be null; they are
     * passed to the builder unchanged. When remoteMessage or its data map is null, the let block
     * below is skipped and no notification is posted.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)

        val messageBody: String? = remoteMessage?.notification?.body
        val messageTitle: String? = remoteMessage?.notification?.title

        // The data payload decides which kind of notification is shown
        remoteMessage?.data?.let { data ->
            if (data.containsKey(KEY_VIDEO_URL)) {
                // Parses whatever string is stored under the key; no check is made that it is a
                // playable address.
                val videoUri: Uri = Uri.parse(data[KEY_VIDEO_URL])

                createNotification4VideoPlayback(messageBody, messageTitle, videoUri)
            } else if (data.containsKey(KEY_UPDATE_APP)) {
                data[KEY_UPDATE_APP]?.let {
                    // Stores the value under KEY_UPDATE_APP_VALUE, and only when it is non-null.
                    // It is written before the store-page notification is posted.
                    Preferences.getInstance(this).setString(Preferences.KEY_UPDATE_APP_VALUE, it)
                }

                createNotification(messageBody, messageTitle)
            } else {
                createNotification4AppUpdate(messageBody, messageTitle)
            }
        }
    }

}
