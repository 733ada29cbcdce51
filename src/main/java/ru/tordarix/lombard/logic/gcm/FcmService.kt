/*
 * Receives push messages and routes them by their type field. When App.isActive() is true, an
 * advert goes to DataObserver as an Intent; otherwise it is shown as a system notification that
 * opens SplashActivity. Any other type goes to FcmUtils.scheduleJob, which enqueues FcmWorker to
 * do the work in the background. New tokens are saved through FcmUtils, and its getToken reads
 * them back.
 */
package ru.tordarix.lombard.logic.gcm

import android.app.PendingIntent
import android.content.Intent

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import ru.tordarix.lombard.App
import ru.tordarix.lombard.activities.SplashActivity
import ru.tordarix.lombard.logic.Notificator
import ru.tordarix.vdgb_baseobjects.VdgbLogger
import ru.tordarix.vdgb_notification.DataObserver

/**
 * Service class for FCM functions
 */
class FcmService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "FcmService"
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        VdgbLogger.d(TAG, "From: ${remoteMessage.from}")

        VdgbLogger.d(TAG, "Message data payload: " + remoteMessage.data)

        // Messages without a type are ignored entirely
        val type = remoteMessage.data[FcmUtils.ARG_NOTIFICATION_TYPE] ?: return
        // Only the title, text, topic and end-date fields are copied for an active app; aid and
        // type are not.
        if(type == FcmWorker.TYPE_ADVERT) {
            if(App.isActive()) {
                val intent = Intent()
                intent.putExtra(FcmUtils.ARG_NOTIFICATION_TITLE,
                        remoteMessage.data[FcmUtils.ARG_NOTIFICATION_TITLE])
                intent.putExtra(FcmUtils.ARG_NOTIFICATION_TEXT,
                        remoteMessage.data[FcmUtils.ARG_NOTIFICATION_TEXT])
                intent.putExtra(FcmUtils.ARG_NOTIFICATION_TOPIC,
                        remoteMessage.data[FcmUtils.ARG_NOTIFICATION_TOPIC])
                intent.putExtra(FcmUtils.ARG_NOTIFICATION_END_DATE,
                        remoteMessage.data[FcmUtils.ARG_NOTIFICATION_END_DATE])
                // Event id 1 is the same id that FcmUtils.handleIntent uses for adverts, so both
                // paths reach the same observer.
                DataObserver.getInstance().sendEvent(1, intent)
            }
            else {
                sendNotification(remoteMessage.data)
            }
        }
        else {
            // The date stays a string here, and FcmWorker converts it from seconds only for the
            // refresh type.
            FcmUtils.getInstance(applicationContext).scheduleJob(type,
                    remoteMessage.data[FcmUtils.ARG_NOTIFICATION_DATE])
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            VdgbLogger.d(TAG, "Message Notification Body: ${it.body}")
        }

    }

    override fun onNewToken(token: String) {
        FcmUtils.getInstance(applicationContext).saveToken(token)
    }

    /**
     * Create and show a notification containing the received FCM message.
     */
    private fun sendNotification(data: Map<String, String>) {
        val title = data[FcmUtils.ARG_NOTIFICATION_TITLE]
        val text = data[FcmUtils.ARG_NOTIFICATION_TEXT]
        val aid = data[FcmUtils.ARG_NOTIFICATION_AID]
        // The aid value becomes the PendingIntent request code. Notifications with different aid
        // values therefore keep separate intents, while those without aid share code 0, where
        // FLAG_UPDATE_CURRENT replaces the older extras.
        val requestCode = aid?.let { it.toInt() } ?: 0

        val intent = Intent(this, SplashActivity::class.java)
        intent.putExtra(FcmUtils.ARG_NOTIFICATION_TITLE, title)
        intent.putExtra(FcmUtils.ARG_NOTIFICATION_TEXT, text)
        intent.putExtra(FcmUtils.ARG_NOTIFICATION_TYPE, data[FcmUtils.ARG_NOTIFICATION_TYPE])
        intent.putExtra(FcmUtils.ARG_NOTIFICATION_TOPIC, data[FcmUtils.ARG_NOTIFICATION_TOPIC])
        intent.putExtra(FcmUtils.ARG_NOTIFICATION_END_DATE, data[FcmUtils.ARG_NOTIFICATION_END_DATE])
        // If SplashActivity is already on top, it receives the new intent instead of a second
        // instance being started.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val pendingIntent = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT)

        Notificator.sendNotification(this, title, text, 0, pendingIntent)
    }
}
