/*
 * Decides which pawn ticket reminders to show and posts them. checkAllIfNeed limits runs to one
 * per two hours using the last check time kept in PreferencesUtils. checkAll then turns the
 * millisecond time into a Date and hands it to checkOverdue. checkOverdue reads every ticket from
 * the database and compares that date with each open ticket's pay and sell dates through
 * Date.getDaysBetweenCount. It sends at most one notification per ticket through Notificator.
 */
package ru.tordarix.lombard.logic;

import android.content.Context;
import android.util.Log;

import java.util.List;

import ru.tordarix.lombard.R;
import ru.tordarix.lombard.data.Ticket;
import ru.tordarix.lombard.database.DBOperations;
import ru.tordarix.vdgb_baseobjects.Date;

public class DataChecker {

    /**
     * Day-count windows for the pay reminders: with DAYS_BEFORE_PAY at 3 the before-pay rule
     * matches counts -2, -1 and 0, and the after-pay rule matches 1 to 3 daily plus 10 exactly
     * once.
     */
    private static final long DAYS_BEFORE_PAY = 3L;
    private static final long DAYS_AFTER_PAY_ONCE = 10L;
    private static final long DAYS_AFTER_PAY_EVERYDAY = 3L;
    private static final long DAYS_AFTER_SELL = 1L;

    // Интервал между проверками — два часа
    private static final long CHECK_DELAY = 1000 * 60 * 60 * 2;

    private PreferencesUtils mPreferencesUtils;
    private Context mContext;

    public DataChecker(Context con) {
        mContext = con;
        mPreferencesUtils = new PreferencesUtils(con);
    }

    /**
     * Производит проверку в случае, если с прошлой проверки прошло
     * более двух часов
     *
     * @param time Текущее время в мс
     */
    public void checkAllIfNeed(long time) {
        // The last check time defaults to 0, so the first call always runs; each run stores its
        // time as the new last check time.
        if (time - mPreferencesUtils.getCheckDate() > CHECK_DELAY) {
            checkAll(time);
            // Stored only after checkAll returns, so a run that throws keeps the old time and is
            // retried on the next call.
            mPreferencesUtils.setCheckDate(time);
        }
    }

    /**
     * Проводит проверку всех компонентов клиента на необходимость уведомить клиента о чём-то
     *
     * @param time Текущее время в мс
     */
    private void checkAll(long time) {
        Date now = new Date(time);
        checkOverdue(now);
    }

    /**
     * Проверяет дату по отношению к датам в билетах
     *
     * @param date Реальная дата {@link Date}
     */
    public void checkOverdue(Date date) {
        DBOperations dbOperations = new DBOperations(mContext);
        List<Ticket> tickets = dbOperations.getTickets();
        // Notification ids restart at 0 on every run and grow only for tickets that get a
        // notification, so a new run reuses the same ids and replaces notifications still shown
        // under them.
        int id = 0;

        for (Ticket ticket : tickets) {
            // Closed tickets are never checked.
            if (ticket.getStatus() == Ticket.STATUS_CLOSED) {
                continue;
            }

            boolean notification = false;
            String message = "";

            // These formatted dates and counts feed only the debug log; the rules below compute
            // their own counts.
            String dateTime = date.getFullDate(true);
            String payDateTime = ticket.getPayDate().getFullDate(true);
            String sellDateTime = ticket.getSellDate().getFullDate(true);
            long payDiff = Date.getDaysBetweenCount(date, ticket.getPayDate());
            long sellDiff = Date.getDaysBetweenCount(date, ticket.getSellDate());

            Log.d("CHECK_TAG", "DATE: " + dateTime);
            Log.d("CHECK_TAG", "PAY DATE: " + payDateTime + " DIFF: " + payDiff);
            Log.d("CHECK_TAG", "SELL_DATE: " + sellDateTime + " DIFF: " + sellDiff);
            Log.d("CHECK_TAG", "**********************");

            // The rules run in a fixed order and each match overwrites message, so a sell rule
            // beats a pay rule on the same day; the two pay rules never overlap, nor do the three
            // sell rules.
            if (isBeforePay(date, ticket.getPayDate())) {
                notification = true;
                message = String.format(
                        mContext.getResources().getString(R.string.notification_before_pay),
                        ticket.getNameOfNumber(),
                        ticket.getPayDate().getFullDate(true)
                );
            }
            if (isAfterPay(date, ticket.getPayDate())) {
                notification = true;
                message = String.format(
                        mContext.getResources().getString(R.string.notification_after_pay),
                        ticket.getNameOfNumber()
                );
            }

            if (this.isOneDayBeforeSell(date, ticket.getSellDate())) {
                notification = true;
                message = String.format(
                        mContext.getResources().getString(R.string.notification_one_day_before_sell),
                        ticket.getNameOfNumber()
                );
            }

            if (this.isTwoDayBeforeSell(date, ticket.getSellDate())) {
                notification = true;
                message = String.format(
                        mContext.getResources().getString(R.string.notification_two_days_before_sell),
                        ticket.getNameOfNumber()
                );
            }

            if (this.isAfterSell(date, ticket.getSellDate())) {
                notification = true;
                message = String.format(
                        mContext.getResources().getString(R.string.notification_after_sell),
                        ticket.getNameOfNumber()
                );
            }

            // A ticket that matches no rule sends nothing and uses up no id.
            if (notification) {
                Notificator.sendTicketNotification(
                        mContext,
                        ticket,
                        message,
                        id++
                );
            }

        }
    }

    /**
     * Example: counts -2, -1 and 0 pass; -3 fails the strict lower bound, and 1 belongs to
     * isAfterPay.
     */
    private boolean isBeforePay(Date now, Date payDate) {
        long daysCount = Date.getDaysBetweenCount(now, payDate);
        return daysCount > (-DAYS_BEFORE_PAY) && daysCount <= 0;
    }

    /**
     * Example: counts 1, 2 and 3 match on each day, 10 matches a single day, and 4 to 9 or 11 and
     * above do not.
     */
    private boolean isAfterPay(Date now, Date payDate) {
        long daysCount = Date.getDaysBetweenCount(now, payDate);
        return (daysCount > 0 && daysCount <= DAYS_AFTER_PAY_EVERYDAY) ||
                daysCount == DAYS_AFTER_PAY_ONCE;
    }

    /**
     * Each sell rule matches one exact count: -1 here, 0 in isOneDayBeforeSell and 1 in
     * isAfterSell.
     */
    private boolean isTwoDayBeforeSell(Date now, Date sellDate) {
        long daysCount = Date.getDaysBetweenCount(now, sellDate);
        return daysCount == -1L;
    }

    private boolean isOneDayBeforeSell(Date now, Date sellDate) {
        long daysCount = Date.getDaysBetweenCount(now, sellDate);
        return daysCount == 0L;
    }

    private boolean isAfterSell(Date now, Date sellDate) {
        long daysCount = Date.getDaysBetweenCount(now, sellDate);
        return daysCount == 1;
    }
}
