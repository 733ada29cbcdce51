/*
 * Holds one day's opening hours and optional dinner break as minutes since midnight, and formats
 * each as a "start - end" range. A start and end of 0 marks a day off, which is shown as a fixed
 * day-off label. A dinner break of 0 and 0 means there is no break, and its text is then an empty
 * string.
 */
package ru.tordarix.lombard.data;

import java.io.Serializable;

import ru.tordarix.vdgb_baseobjects.Date;

public class WorkDay implements Serializable{

    private int mStartTime;
    private int mEndTime;
    /**
     * Both default to 0, which getDinnerText treats as no break.
     */
    private int mDinnerStart = 0;
    private int mDinnerEnd = 0;

    public WorkDay(int startTime, int endTime) {
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public void setStartTime(int startTime) {
        mStartTime = startTime;
    }

    public void setEndTime(int endTime) {
        mEndTime = endTime;
    }

    public void setDinnerStart(int dinnerStart) {
        mDinnerStart = dinnerStart;
    }

    public void setDinnerEnd(int dinnerEnd) {
        mDinnerEnd = dinnerEnd;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public int getEndTime() {
        return mEndTime;
    }

    public int getDinnerStart() {
        return mDinnerStart;
    }

    public int getDinnerEnd() {
        return mDinnerEnd;
    }

    public String getWorkingText() {
        if(mStartTime == 0 && mEndTime == 0)
            return "выходной";

        return minutesToTimeString(mStartTime) + " - " + minutesToTimeString(mEndTime);
    }

    public String getDinnerText() {
        if(mDinnerStart == 0 && mDinnerEnd == 0)
            return "";

        return minutesToTimeString(mDinnerStart) + " - " + minutesToTimeString(mDinnerEnd);
    }

    /**
     * Splits the minutes into hours and a remainder, then formats them through a Date set on a
     * fixed placeholder date, so only the time part matters. Example: 570 minutes becomes 9 hours
     * and 30 minutes before being passed to Date.getTime(false).
     */
    private String minutesToTimeString(int minuts) {
        int hours = minuts / 60;
        minuts %= 60;

        return new Date(1, 1, 1, hours, minuts, 0).getTime(false);
    }

}
