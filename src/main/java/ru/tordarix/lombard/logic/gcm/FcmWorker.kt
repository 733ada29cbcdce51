/*
 * Runs the WorkManager jobs that FcmUtils.scheduleJob enqueues, choosing an action by the type in
 * its input data. The type refresh checks all data against the sent date; members and tags refresh
 * accounts; tickets refreshes tickets. Any other type is only logged. The worker reports success
 * in every case.
 */
package ru.tordarix.lombard.logic.gcm

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import ru.tordarix.lombard.logic.DataChecker
import ru.tordarix.vdgb_baseobjects.VdgbLogger

/**
 * Firebase messages worker
 */
class FcmWorker(appContext: Context, workerParams: WorkerParameters)
    : Worker(appContext, workerParams) {

    companion object {
        const val TYPE_ADVERT = "advert"

        private const val TAG = "FcmWorker"

        private const val TYPE_CHECK = "refresh"
        private const val TYPE_UPDATE_MEMBERS = "members"
        private const val TYPE_UPDATE_TICKETS = "tickets"
        private const val TYPE_UPDATE_TAGS = "tags"
        private const val OPERATOR_AND = "AND"
        private const val OPERATOR_OR = "OR"
    }

    override fun doWork(): Result {
        VdgbLogger.d(TAG, "Fcm Worker: handle remote message")

        val type = inputData.getString(FcmUtils.ARG_NOTIFICATION_TYPE)
        when(type) {
            TYPE_CHECK -> {
                inputData.getString(FcmUtils.ARG_NOTIFICATION_DATE)?.let {
                    // The date arrives in seconds, so 1500 becomes 1500000 milliseconds; a refresh
                    // message without a date does nothing.
                    val date = it.toLong() * 1000
                    DataChecker(applicationContext).checkAllIfNeed(date)
                }
            }
            TYPE_UPDATE_MEMBERS -> {
                FcmUtils.getInstance(applicationContext).updateMembersOrTags()
            }
            TYPE_UPDATE_TICKETS -> {
                FcmUtils.getInstance(applicationContext).updateTickets()
            }
            // Tags share the members throttle in FcmUtils, so a members message and a tags message
            // arriving within 30 seconds trigger only one account check.
            TYPE_UPDATE_TAGS -> {
                FcmUtils.getInstance(applicationContext).updateMembersOrTags()
            }
            else -> VdgbLogger.d(TAG, "Unexpected gcm message type: $type")

        }

        return Result.success()
    }
}
