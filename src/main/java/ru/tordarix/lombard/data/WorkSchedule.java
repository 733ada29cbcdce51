/*
 * Turns a week of WorkDay entries into the lombard's current state, either as a STATUS_ constant
 * or as a Russian message saying when it opens or closes. Each check converts the time to minutes
 * since midnight and picks the WorkDay at the Date's day-of-week index. It then tests, in this
 * order, for a day off, the dinner break, a time before opening and a time after closing, and
 * otherwise reports open. When the lombard is closed, the next open day is found by walking
 * forward through the week and wrapping from 6 back to 0. statusTest and sendLog write the message
 * for fixed dates to the WORK_TIME log tag.
 */
package ru.tordarix.lombard.data;

import android.util.Log;

import java.io.Serializable;
import java.util.List;

import ru.tordarix.vdgb_baseobjects.Date;

public class WorkSchedule implements Serializable{
    public static final int STATUS_OPEN = 0;
    public static final int STATUS_DINNER = 1;
    public static final int STATUS_CLOSED = 2;

    /**
     * getClosedText indexes this array with the same day number it uses for mWorkDays. The
     * schedule list must therefore start on Monday for the day names to match.
     */
    private static final String daysOfWeek[] = {"в понедельник",
            "во вторник",
            "в среду",
            "в четверг",
            "в пятницу",
            "в субботу",
            "в воскресенье"};

    /**
     * Must hold seven entries, one for each day number from 0 to 6. Every lookup indexes the list
     * directly, and getClosestOpenDay wraps from 6 back to 0.
     */
    private List<WorkDay> mWorkDays;

    public WorkSchedule(List<WorkDay> workDays) {
        mWorkDays = workDays;
    }

    /**
     * The dinner check runs before the opening-hours checks, so a break inside working hours is
     * reported as dinner. Example: with hours 540–1080 and dinner 780–840, 13:30 (810) gives the
     * dinner text, 8:00 (480) the opens-today text and 19:00 (1140) the closed text naming the
     * next open day.
     */
    public String getWorkStatusString() {
        Date currentTime = new Date(System.currentTimeMillis());
        int hour = currentTime.getHour();
        int minute = currentTime.getMinutes();
        int dayOfWeek = currentTime.getDayOfWeek();
        // Minutes since midnight, the same unit that WorkDay stores.
        int currentTimeMinuts = hour * 60 + minute;

        WorkDay workDay = mWorkDays.get(dayOfWeek);
        int lombardOpenTime = workDay.getStartTime();
        int lombardCloseTime = workDay.getEndTime();
        int lombardDinnerStartTime = workDay.getDinnerStart();
        int lombardDinnerEndTime = workDay.getDinnerEnd();

        // Returns an empty string when no day has both its start and its end non-zero. This guard
        // also guarantees that getClosestOpenDay, reached through getClosedText, finds a working
        // day and stops.
        if(isEmpty(mWorkDays))
            return "";

        if(lombardOpenTime == 0 && lombardCloseTime == 0)
            return getClosedText(currentTimeMinuts, dayOfWeek);

        // A dinner break of 0 and 0 means none is set.
        if((lombardDinnerStartTime != 0 || lombardDinnerEndTime != 0) && currentTimeMinuts >= lombardDinnerStartTime && currentTimeMinuts <= lombardDinnerEndTime)
            return getDinnerText(dayOfWeek);

        // Both bounds are inclusive, so at exactly the opening or closing minute the status is
        // open. The dinner bounds are inclusive as well.
        if(currentTimeMinuts < lombardOpenTime)
            return getTodayOpensText(dayOfWeek);

        if(currentTimeMinuts > lombardCloseTime)
            return getClosedText(currentTimeMinuts, dayOfWeek);

        return "Открыто до " + getTimeFromMinutes(lombardCloseTime);
    }

    /**
     * A day counts as working only when both its start and its end are non-zero. This is stricter
     * than getClosestOpenDay, which accepts either one being non-zero. An empty list yields true.
     */
    public boolean isEmpty(List<WorkDay> workDays) {
        for(WorkDay workDay : workDays) {
            if (workDay.getStartTime() != 0 && workDay.getEndTime() != 0)
                return false;
        }

        return true;
    }

    /**
     * Runs the same checks in the same order as getWorkStatusString but returns a STATUS_
     * constant. It has no all-empty guard, because it never searches for the next open day.
     */
    public int getWorkStatus() {
        Date currentTime = new Date(System.currentTimeMillis());
        int hour = currentTime.getHour();
        int minute = currentTime.getMinutes();
        int dayOfWeek = currentTime.getDayOfWeek();
        int currentTimeMinuts = hour * 60 + minute;

        WorkDay workDay = mWorkDays.get(dayOfWeek);
        int lombardOpenTime = workDay.getStartTime();
        int lombardCloseTime = workDay.getEndTime();
        int lombardDinnerStartTime = workDay.getDinnerStart();
        int lombardDinnerEndTime = workDay.getDinnerEnd();

        if(lombardOpenTime == 0 && lombardCloseTime == 0)
            return STATUS_CLOSED;

        if((lombardDinnerStartTime != 0 || lombardDinnerEndTime != 0) && currentTimeMinuts >= lombardDinnerStartTime && currentTimeMinuts <= lombardDinnerEndTime)
            return STATUS_DINNER;

        if(currentTimeMinuts < lombardOpenTime)
            return STATUS_CLOSED;

        if(currentTimeMinuts > lombardCloseTime)
            return STATUS_CLOSED;

        return STATUS_OPEN;
    }

    /**
     * Example: 1050 minutes becomes 17 hours and 30 minutes, which are formatted by
     * Date.getTime(false) on a fixed placeholder date.
     */
    public String getTimeFromMinutes(int minutes) {
        int hours = minutes / 60;
        minutes %= 60;

        return new Date(1, 1, 1, hours, minutes, 0).getTime(false);
    }

    /**
     * The search starts on the day after today, so after closing time the message names the next
     * working day and its opening time.
     */
    private String getClosedText(int currentTimeMinuts, int todayNumber) {
        // Example: today 4, with days 5 and 6 off, gives 0. Then (0 - 4 + 7) % 7 = 3, which is not
        // 1, so daysOfWeek[0] is used instead of "завтра".
        int nextOpenDay = getClosestOpenDay(todayNumber);
        WorkDay nextOpenDayWorkDay = mWorkDays.get(nextOpenDay);
        int startTime = nextOpenDayWorkDay.getStartTime();
        int minutes = startTime % 60;
        int hours = startTime / 60;

        Date nextOpenDateTime = new Date(1, 1, 1, hours, minutes, 0);
        String nextOpenTimeText = nextOpenDateTime.getTime(false);

        // "Tomorrow" when the next open day follows today, including the wrap from 6 to 0.
        return "Закрыто. Откроется " + ((nextOpenDay - todayNumber + 7) % 7 == 1? "завтра" : daysOfWeek[nextOpenDay]) + " в " + nextOpenTimeText;
    }

    /**
     * Shows only the end of the dinner break, because the caller has already found the current
     * time inside it.
     */
    private String getDinnerText(int todayNumber) {
        WorkDay workDay = mWorkDays.get(todayNumber);

        int dinnerEndTime = workDay.getDinnerEnd();
        int hours = dinnerEndTime / 60;
        int minutes = dinnerEndTime % 60;
        Date dinnerEndDate = new Date(1, 1, 1, hours, minutes, 0);

        return "Обед до " + dinnerEndDate.getTime(false);
    }

    /**
     * Called only when the current time is before today's opening, which is why the message says
     * "today".
     */
    private String getTodayOpensText(int todayNumber) {
        WorkDay todayWorkDay = mWorkDays.get(todayNumber);

        int startTime = todayWorkDay.getStartTime();
        int hours = startTime / 60;
        int minutes = startTime % 60;
        Date startTimeDate = new Date(1, 1, 1, hours, minutes, 0);
        String startTimeText = startTimeDate.getTime(false);

        return "Закрыто. Откроется сегодня в " + startTimeText;
    }

    /**
     * Advances at least one day before testing, so a working day is only returned as today after a
     * full week, when today is the sole working day. The loop ends only if some day has a non-zero
     * start or end, which is why callers check isEmpty first.
     */
    private int getClosestOpenDay(int today) {
        boolean workday;

        do {
            if(today == 6)
                today = 0;
            else
                today++;

            workday = mWorkDays.get(today).getStartTime() != 0 || mWorkDays.get(today).getEndTime() != 0;

        } while(!workday);

        return today;
    }

    public List<WorkDay> getWorkDays() {
        return mWorkDays;
    }

    /**
     * Logs the status message at 06:30, 11:30, 13:30, 15:30 and 20:30 for each of seven dates,
     * with each date's block separated by a line of asterisks. This exercises the branches against
     * this object's schedule.
     */
    public void statusTest() {
        sendLog(new Date(1, 6, 2015, 6, 30, 0));
        sendLog(new Date(1, 6, 2015, 11, 30, 0));
        sendLog(new Date(1, 6, 2015, 13, 30, 0));
        sendLog(new Date(1, 6, 2015, 15, 30, 0));
        sendLog(new Date(1, 6, 2015, 20, 30, 0));
        Log.d("WORK_TIME", "***************************");
        sendLog(new Date(2, 6, 2015, 6, 30, 0));
        sendLog(new Date(2, 6, 2015, 11, 30, 0));
        sendLog(new Date(2, 6, 2015, 13, 30, 0));
        sendLog(new Date(2, 6, 2015, 15, 30, 0));
        sendLog(new Date(2, 6, 2015, 20, 30, 0));
        Log.d("WORK_TIME", "***************************");
        sendLog(new Date(3, 6, 2015, 6, 30, 0));
        sendLog(new Date(3, 6, 2015, 11, 30, 0));
        sendLog(new Date(3, 6, 2015, 13, 30, 0));
        sendLog(new Date(3, 6, 2015, 15, 30, 0));
        sendLog(new Date(3, 6, 2015, 20, 30, 0));
        Log.d("WORK_TIME", "***************************");
        sendLog(new Date(4, 6, 2015, 6, 30, 0));
        sendLog(new Date(4, 6, 2015, 11, 30, 0));
        sendLog(new Date(4, 6, 2015, 13, 30, 0));
        sendLog(new Date(4, 6, 2015, 15, 30, 0));
        sendLog(new Date(4, 6, 2015, 20, 30, 0));
        Log.d("WORK_TIME", "***************************");
        sendLog(new Date(5, 6, 2015, 6, 30, 0));
        sendLog(new Date(5, 6, 2015, 11, 30, 0));
        sendLog(new Date(5, 6, 2015, 13, 30, 0));
        sendLog(new Date(5, 6, 2015, 15, 30, 0));
        sendLog(new Date(5, 6, 2015, 20, 30, 0));
        Log.d("WORK_TIME", "***************************");
        sendLog(new Date(6, 6, 2015, 6, 30, 0));
        sendLog(new Date(6, 6, 2015, 11, 30, 0));
        sendLog(new Date(6, 6, 2015, 13, 30, 0));
        sendLog(new Date(6, 6, 2015, 15, 30, 0));
        sendLog(new Date(6, 6, 2015, 20, 30, 0));
        Log.d("WORK_TIME", "***************************");
        sendLog(new Date(7, 6, 2015, 6, 30, 0));
        sendLog(new Date(7, 6, 2015, 11, 30, 0));
        sendLog(new Date(7, 6, 2015, 13, 30, 0));
        sendLog(new Date(7, 6, 2015, 15, 30, 0));
        sendLog(new Date(7, 6, 2015, 20, 30, 0));
        Log.d("WORK_TIME", "***************************");
    }

    /**
     * Logs the day name, day number and time next to the message from the Date-taking
     * getWorkStatusString, so the output does not depend on the real clock.
     */
    private void sendLog(Date currentTime) {
        String currentTimeText = "Current mDate: " + currentTime.getDayOfWeekName(true) + " day: " + currentTime.getDayOfWeek() + " time: " + currentTime.getTime(false);
        Log.d("WORK_TIME", currentTimeText + " message: " + getWorkStatusString(currentTime));
    }

    /**
     * Same branches as the no-argument version but with a supplied time and different wording for
     * the open state.
     */
    public String getWorkStatusString(Date currentTime) {
        int hour = currentTime.getHour();
        int minute = currentTime.getMinutes();
        int todayNumber = currentTime.getDayOfWeek();
        int currentTimeMinuts = hour * 60 + minute;

        // The day number from the supplied Date selects the entry, so a test date goes through the
        // same lookups as the real clock does.
        WorkDay todayWorkDay = mWorkDays.get(todayNumber);
        int lombardOpenTime = todayWorkDay.getStartTime();
        int lombardCloseTime = todayWorkDay.getEndTime();
        int lombardDinnerStartTime = todayWorkDay.getDinnerStart();
        int lombardDinnerEndTime = todayWorkDay.getDinnerEnd();

        if(isEmpty(mWorkDays))
            return "";

        if(lombardOpenTime == 0 && lombardCloseTime == 0)
            return getClosedText(currentTimeMinuts, todayNumber);

        if((lombardDinnerStartTime != 0 || lombardDinnerEndTime != 0) && currentTimeMinuts >= lombardDinnerStartTime && currentTimeMinuts <= lombardDinnerEndTime)
            return getDinnerText(todayNumber);

        if(currentTimeMinuts < lombardOpenTime)
            return getTodayOpensText(todayNumber);

        if(currentTimeMinuts > lombardCloseTime)
            return getClosedText(currentTimeMinuts, todayNumber);

        return "Работает сейчас.";
    }

}
