package ru.tordarix.lombard.logic.gcm

import android.app.AlertDialog
import android.content.Context
import android.content.Intent

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.google.firebase.messaging.FirebaseMessaging

import ru.tordarix.lombard.database.DBOperations
import ru.tordarix.lombard.logic.AccountUtils
import ru.tordarix.lombard.logic.PreferencesUtils
import ru.tordarix.lombard.logic.SingletonHolder
import ru.tordarix.lombard.logic.TicketsUtils
import ru.tordarix.vdgb_notification.DataObserver

/**
 * Helper for getting gcm from preferences
 */
class FcmUtils(private val mContext: Context) {
    /**
     * Thirty seconds: refresh requests that arrive inside this window after the last accepted one
     * are skipped.
     */
    private val UPDATE_DELAY = 30000L

    /**
     * Last accepted update of each kind (members or tags, tickets); a kind not yet updated counts
     * as zero, so its first check after the process starts always passes.
     */
    private val lastUpdateTime = HashMap<String, Long>()

    fun handleIntent(intent: Intent) {
        if(intent.extras != null) {
            // Intents without a type are ignored, the same way the service ignores them.
            val type = intent.getStringExtra(ARG_NOTIFICATION_TYPE) ?: return

            if(type == FcmWorker.TYPE_ADVERT) {
                DataObserver.getInstance().sendEvent(1, intent)
            }
            else {
                scheduleJob(type)
            }
        }
    }

    fun scheduleJob(type: String, date: String? = null) {
        val data = Data.Builder()
                .putString(ARG_NOTIFICATION_TYPE, type)
                .putString(ARG_NOTIFICATION_DATE, date)
                .build()

        val workRequest = OneTimeWorkRequest.Builder(FcmWorker::class.java)
                .setInputData(data)
                .build()

        WorkManager.getInstance(mContext).beginWith(workRequest).enqueue()
    }

    fun saveToken(token: String?) {
        PreferencesUtils(mContext).setGcmId(token)
    }

    fun getToken(): String? {
        return PreferencesUtils(mContext).getGcmId()
    }

    fun updateMembersOrTags() {
        if(needUpdate("members")) {
            AccountUtils(mContext).checkAccounts(true)
        }
    }

    fun updateTickets() {
        if(needUpdate("tickets")) {
            TicketsUtils(mContext).refreshTickets()
        }
    }

    @Synchronized
    private fun needUpdate(kind: String) : Boolean {
        // The timestamp moves forward only when an update of this kind is accepted, so skipped
        // calls do not extend the window. Example: accepted at 100000 ms, then a call at 120000 is
        // skipped and the next one after 130000 passes.
        val need = System.currentTimeMillis() > (lastUpdateTime[kind] ?: 0L) + UPDATE_DELAY
        if(need) lastUpdateTime[kind] = System.currentTimeMillis()
        return need
    }

    fun checkNotification(context: Context, intent: Intent) {
        val title = intent.getStringExtra(ARG_NOTIFICATION_TITLE) ?: ""
        val text = intent.getStringExtra(ARG_NOTIFICATION_TEXT) ?: ""
        val topic = intent.getStringExtra(ARG_NOTIFICATION_TOPIC) ?: ""
        val endDateStr = intent.getStringExtra(ARG_NOTIFICATION_END_DATE)
        // The end date is taken as seconds and turned into milliseconds; with no end date it
        // becomes 0, which is always in the past, so no dialog appears. A non-numeric value throws
        // here.
        val endDate = (endDateStr?.toLong() ?: 0L) * 1000

        val lombard = DBOperations(mContext).getLombardWithLombardId(topic)
        // The dialog appears only when the topic names a known lombard and the end date has not
        // passed.
        if(lombard != null && endDate > System.currentTimeMillis()) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(title)
            // Quotes are removed from the lombard name so that the quotes wrapping it here are not
            // doubled.
            builder.setMessage(String.format("\"%s\"\n\n%s", lombard.name.replace("\"", ""), text))
            builder.setPositiveButton("OK"
            ) { dialog, _ -> dialog.cancel() }

            builder.create().show()
        }
    }

    //TOPICS
    fun subscribeTestTopic() {
        FirebaseMessaging.getInstance().subscribeToTopic("test")
    }

    fun unsubscribeTestTopic() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("test")
    }

    fun subscribeTopics(topics: List<String>) {
        topics.forEach {
            FirebaseMessaging.getInstance().subscribeToTopic(it)
        }
    }

    /**
     * Shared instance: the first context passed is kept, so the throttle times are shared by all
     * callers.
     */
    companion object : SingletonHolder<FcmUtils, Context>(::FcmUtils) {
        const val ARG_NOTIFICATION_TYPE = "type"
        const val ARG_NOTIFICATION_LOMBARD = "lombard"
        const val ARG_NOTIFICATION_DATE = "date"
        const val ARG_NOTIFICATION_TITLE = "title"
        const val ARG_NOTIFICATION_TEXT = "text"
        const val ARG_NOTIFICATION_AID = "aid"
        const val ARG_NOTIFICATION_TOPIC = "topic"
        const val ARG_NOTIFICATION_END_DATE = "end_date"
    }
}
