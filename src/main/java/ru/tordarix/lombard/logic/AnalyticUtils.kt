/*
 * Records user actions for analytics. Each public sender passes a fixed action label to a private
 * helper that chooses the event category. That helper then calls sendEvent, which logs the
 * category with the label stored in a Bundle. Screen views take their own path through
 * setCurrentScreen. No state is kept, so the functions can be called in any order.
 */
@file:JvmName("AnalyticUtils")

package ru.tordarix.lombard.logic

import android.app.Activity
import android.os.Bundle

import ru.tordarix.lombard.App

/*
 * Analytic events sender helper
 */

// SCREENS
fun sendScreenEvent(activity: Activity, screenName: String, className: String) {
    // Screen views skip sendEvent, so they carry no "action" parameter.
    App.analytics()
            .setCurrentScreen(activity, screenName, className)
}

// QR
private const val QR_EVENT_NAME = "Штрих_код_при_регистрации"
private const val QR_OPENS_ACTION_NAME = "Запуск сканера"
private const val QR_READ_ACTION_NAME = "Успешное чтение"

fun sendQROpensEvent() {
    sendQREvent(QR_OPENS_ACTION_NAME)
}

fun sendQRReadEvent() {
    sendQREvent(QR_READ_ACTION_NAME)
}

// TICKETS
fun sendTicketInfoEvent(tabName: String) {
    sendEvent("Просмотр_залогового_билета", tabName)
}

// LOMBARD
private const val SITE_OPENS_ACTION_NAME = "Переход на сайт ломбарда"
private const val PHONE_OPENS_ACTION_NAME = "Звонок в ломбард"
private const val WORK_SCHEDULE_OPENS_ACTION_NAME = "Просмотр расписания работы ломбарда"

fun sendSiteOpensEvent() {
    sendLombardEvent(SITE_OPENS_ACTION_NAME)
}

fun sendPhoneOpensEvent() {
    sendLombardEvent(PHONE_OPENS_ACTION_NAME)
}

fun sendWorkScheduleOpensEvent() {
    sendLombardEvent(WORK_SCHEDULE_OPENS_ACTION_NAME)
}

// CHANGE NAME
private const val NAME_DIALOG_OPENS_ACTION_NAME = "Открыт диалог"
private const val NAME_CHANGED_ACTION_NAME = "Сохраненно название"

fun sendNameChangeOpensEvent() {
    sendNameEvent(NAME_DIALOG_OPENS_ACTION_NAME)
}

fun sendNameChangedEvent() {
    sendNameEvent(NAME_CHANGED_ACTION_NAME)
}


private fun sendQREvent(action: String) {
    sendEvent(QR_EVENT_NAME, action)
}

private fun sendLombardEvent(action: String) {
    sendEvent("Обратная_свзяь_с_ломбардом", action)
}

private fun sendNameEvent(action: String) {
    sendEvent("Изменение_названия_залогового_билета", action)
}

/**
 * Every category ends here, so all events share the Bundle key "action", and renaming it changes
 * the parameter for all of them at once.
 */
private fun sendEvent(category: String, action: String) {
    val bundle = Bundle()
    bundle.putString("action", action)
    App.analytics().logEvent(category, bundle)
}
