/*
 * Builds a collapsible block of opening hours by hand rather than through a list adapter: a header
 * with today's hours and the current status sits above a column of seven day rows. Clicking the
 * header toggles between collapsed, where the day rows are squeezed and the status line shows, and
 * expanded, where the reverse holds. setSchedule fills the header from today's entry and fills the
 * day rows, blanking repeated hours according to getScheduleType. It hides the dinner line
 * according to getDinnerType and today's break. getView returns the root to place in a layout.
 */
package ru.tordarix.lombard.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.transition.ChangeBounds;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import ru.tordarix.lombard.R;
import ru.tordarix.lombard.data.WorkDay;
import ru.tordarix.lombard.data.WorkSchedule;
import ru.tordarix.lombard.logic.AnalyticUtils;
import ru.tordarix.vdgb_baseobjects.Date;

public class WorkScheduleAdapter {

    /**
     * Index 0 is Monday through index 6 Sunday; the same index selects the row and its text views.
     */
    private static final String[] daysOfWeekNames = new String[] {"пн", "вт", "ср", "чт", "пт", "сб", "вс"};

    /**
     * Result codes of getScheduleType.
     */
    private static final int SCHEDULE_STATUS_MO_FR = 0;
    private static final int SCHEDULE_STATUS_EVERYDAY = 1;
    private static final int SCHEDULE_STATUS_CUSTOM = 2;

    /**
     * Result codes of getDinnerType.
     */
    private static final int DINNER_TYPE_DOES_NOT_HAVE = 0;
    private static final int DINNER_TYPE_EVERYDAY = 1;
    private static final int DINNER_TYPE_MO_FR = 2;
    private static final int DINNER_TYPE_CUSTOM = 3;

    private LinearLayout mDaysView;
    private LinearLayout mMainView;
    private TextView mCurrentStatus;
    private View mHeaderView;

    private TextView mHeaderWorkingText;
    private TextView mHeaderDinnerText;

    /**
     * One entry per day row, filled in the constructor and written by setSchedule.
     */
    private TextView[] mWorkingText = new TextView[7];
    private TextView[] mDinnerText = new TextView[7];

    /**
     * Set by setSchedule; getDinnerType reads it, so it must not be called before a schedule is
     * set.
     */
    private WorkSchedule mWorkSchedule;

    private int activeDayBGColor = Color.parseColor("#FF0000");
    private int inactiveDayBGColor = Color.parseColor("#00000000");
    private int activeDayTextColor = Color.parseColor("#FFFFFF");
    private int inactiveDayTextColor = Color.parseColor("#000000");

    /**
     * Starts collapsed, matching the setCollapseMode(true) call at the end of the constructor.
     */
    private boolean isCollapsed = true;

    public WorkScheduleAdapter(Context context) {

        mMainView = new LinearLayout(context);
        mMainView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mMainView.setOrientation(LinearLayout.VERTICAL);

        mHeaderView = View.inflate(context, R.layout.view_work_schedule_header, null);

        mHeaderWorkingText = mHeaderView.findViewById(R.id.headerWorkText);
        mHeaderDinnerText = mHeaderView.findViewById(R.id.headerDinnerText);
        mCurrentStatus = mHeaderView.findViewById(R.id.currentStatus);

        mDaysView = new LinearLayout(context);
        mDaysView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mDaysView.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < 7; i++) {

            View view = View.inflate(context, R.layout.view_work_schedule, null);

            mWorkingText[i] = view.findViewById(R.id.workText);
            mDinnerText[i] = view.findViewById(R.id.dinnerText);

            TextView dayOfWeek = view.findViewById(R.id.dayOfWeek);

            Date calendar = new Date(System.currentTimeMillis());
            // The highlighted row is the one whose index equals getDayOfWeek, so that numbering
            // must match the order of daysOfWeekNames.
            if (i == calendar.getDayOfWeek()) {
                dayOfWeek.setTextColor(activeDayTextColor);
                dayOfWeek.setBackgroundColor(activeDayBGColor);
            } else {
                dayOfWeek.setTextColor(inactiveDayTextColor);
                dayOfWeek.setBackgroundColor(inactiveDayBGColor);
            }
            dayOfWeek.setText(daysOfWeekNames[i]);

            mDaysView.addView(view);
        }

        mMainView.addView(mHeaderView);
        mMainView.addView(mDaysView);

        mHeaderView.setOnClickListener(v -> {
            isCollapsed = !isCollapsed;
            setCollapseMode(isCollapsed);

            // The analytics event is sent only when expanding.
            if (!isCollapsed)
                AnalyticUtils.sendWorkScheduleOpensEvent();
        });


        setCollapseMode(true);
    }

    private void setCollapseMode(boolean mode) {

        // Collapsing sets a height of one pixel rather than zero; the same two params are swapped
        // between the day rows and the status line.
        LinearLayout.LayoutParams collapsedParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);

        LinearLayout.LayoutParams expandedParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TransitionSet set = new TransitionSet();
        set.setDuration(150);
        set.addTransition(new ChangeBounds());

        // Must be called before the layout params change, so that the transition records the
        // starting bounds and animates to the new ones over 150 ms.
        TransitionManager.beginDelayedTransition(mMainView, set);

        mDaysView.setLayoutParams(mode ? collapsedParams : expandedParams);
        mCurrentStatus.setLayoutParams(mode ? expandedParams : collapsedParams);


        // The chevron points down while collapsed and up while expanded.
        Drawable chevron = mDaysView.getContext().getResources().getDrawable(mode ? R.drawable.chevron_down_black : R.drawable.chevron_up_black);
        Drawable alarm = mDaysView.getContext().getResources().getDrawable(R.drawable.alarm_black);

        mHeaderWorkingText.setCompoundDrawablesWithIntrinsicBounds(alarm, null, chevron, null);
    }

    public void setSchedule(WorkSchedule workSchedule) {

        mWorkSchedule = workSchedule;

        Date calendar = new Date(System.currentTimeMillis());
        // Today's entry is picked by the same day-of-week index as the highlighted row, so the
        // list needs an entry at that index.
        WorkDay today = workSchedule.getWorkDays().get(calendar.getDayOfWeek());

        mHeaderWorkingText.setText(today.getWorkingText());
        mHeaderDinnerText.setText(today.getDinnerText());
        mCurrentStatus.setText(mWorkSchedule.getWorkStatusString());

        int status = getScheduleType(workSchedule);

        // The loop writes into arrays of seven, so the schedule must hold at most seven days.
        for (int i = 0; i < workSchedule.getWorkDays().size(); i++) {
            WorkDay day = workSchedule.getWorkDays().get(i);

            // Shared hours are shown once: on Thursday for an every-day schedule, on Wednesday for Mo-Fr
            if ((status == SCHEDULE_STATUS_EVERYDAY) && (i != 3)) {
                mWorkingText[i].setText("");
                mDinnerText[i].setText("");
            } else if ((status == SCHEDULE_STATUS_MO_FR) && (i != 2) && (i < 5)){
                mWorkingText[i].setText("");
                mDinnerText[i].setText("");
            } else {
                mWorkingText[i].setText(day.getWorkingText());
                mDinnerText[i].setText(day.getDinnerText());
            }
        }

        // The header dinner line is hidden without a dinner break and shown again with one.
        if (getDinnerType() == DINNER_TYPE_DOES_NOT_HAVE ||
                (today.getDinnerStart() == 0 && today.getDinnerEnd() == 0))
            mHeaderDinnerText.setVisibility(View.GONE);
        else
            mHeaderDinnerText.setVisibility(View.VISIBLE);
    }

    public int getScheduleType(WorkSchedule workSchedule) {

        // Every day is compared with the first day, Monday; the list must not be empty.
        WorkDay baseDay = workSchedule.getWorkDays().get(0);
        boolean everyday = true;
        boolean moFr = true;

        for (int i = 0; i < workSchedule.getWorkDays().size(); i++) {
            WorkDay day = workSchedule.getWorkDays().get(i);

            if ((baseDay.getStartTime() != day.getStartTime()) ||
                    (baseDay.getEndTime() != day.getEndTime()) ) {

                // A difference on a weekday rules out both uniform types; a difference on a
                // weekend rules out only the every-day type. Example: Mo-Fr 9 to 18 with Saturday
                // 10 to 16 gives SCHEDULE_STATUS_MO_FR.
                if (i < 5) {
                    everyday = false;
                    moFr = false;
                } else {
                    everyday = false;
                }
            }
        }

        // Every-day is checked first, so a fully uniform week reports EVERYDAY, not MO_FR.
        return everyday ? SCHEDULE_STATUS_EVERYDAY :
                (moFr ? SCHEDULE_STATUS_MO_FR : SCHEDULE_STATUS_CUSTOM);
    }

    public int getDinnerType() {

        // Uses the same comparison as getScheduleType but on dinner times, and it reads
        // mWorkSchedule rather than a parameter.
        WorkDay baseDay = mWorkSchedule.getWorkDays().get(0);
        boolean dinner = false;
        boolean everyday = true;
        boolean moFr = true;

        for (int i = 0; i < mWorkSchedule.getWorkDays().size(); i++) {
            WorkDay day = mWorkSchedule.getWorkDays().get(i);

            // A day with both dinner start and end at zero counts as having no break.
            if (day.getDinnerStart() != 0 || day.getDinnerEnd() != 0)
                dinner = true;

            if ((baseDay.getDinnerStart() != day.getDinnerStart()) ||
                    (baseDay.getDinnerEnd() != day.getDinnerEnd()) ) {

                if (i < 5) {
                    everyday = false;
                    moFr = false;
                } else {
                    everyday = false;
                }
            }
        }

        // Without any break the uniformity flags are ignored. Example: all days 0 to 0 gives
        // DINNER_TYPE_DOES_NOT_HAVE even though every day matches.
        if (!dinner)
            return DINNER_TYPE_DOES_NOT_HAVE;
        else {
            return everyday ? DINNER_TYPE_EVERYDAY :
                    (moFr ? DINNER_TYPE_MO_FR : DINNER_TYPE_CUSTOM);
        }
    }

    public View getView() {
        return mMainView;
    }
}
