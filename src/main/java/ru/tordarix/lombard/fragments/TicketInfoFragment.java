/*
 * Builds the ticket summary screen from the ticket passed through newInstance and read back in
 * onCreate. The screen shows the first operation's description, the closest event, the lombard's
 * contact fields and, when any day has a nonzero time, the weekly work schedule. onCreateView
 * fills every view in one pass. Empty fields, a missing event or an all-zero schedule hide their
 * views instead of showing blanks. Phone and site taps are reported to AnalyticUtils.
 */
package ru.tordarix.lombard.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ru.tordarix.lombard.R;
import ru.tordarix.lombard.adapters.WorkScheduleAdapter;
import ru.tordarix.lombard.data.Lombard;
import ru.tordarix.lombard.data.Ticket;
import ru.tordarix.lombard.data.WorkDay;
import ru.tordarix.lombard.data.WorkSchedule;
import ru.tordarix.lombard.logic.AnalyticUtils;

public class TicketInfoFragment extends Fragment {

    private static final String ARG_TICKET = "ticket";

    private Ticket mTicket;
    /**
     * Read once from the ticket so the three section titles share one color.
     */
    private int mStatusColor;

    public TicketInfoFragment() {
    }

    public static TicketInfoFragment newInstance(Ticket ticket) {
        TicketInfoFragment fragment = new TicketInfoFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_TICKET, ticket);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mTicket = (Ticket)getArguments().get(ARG_TICKET);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ticket_info, container, false);

        TextView operationInfo = view.findViewById(R.id.operationInfo);
        TextView eventInfo = view.findViewById(R.id.eventInfo);
        TextView eventTitle = view.findViewById(R.id.eventTitle);
        TextView operationTitle = view.findViewById(R.id.operationTitle);
        TextView lombardTitle = view.findViewById(R.id.lombardTitle);
        TextView lombardName = view.findViewById(R.id.lombardName);
        TextView lombardLocation = view.findViewById(R.id.lombardLocation);
        TextView lombardPhone = view.findViewById(R.id.lombardPhone);
        TextView lombardSite = view.findViewById(R.id.lombardSite);

        mStatusColor = mTicket.getStatusColor(getActivity());
        eventTitle.setTextColor(mStatusColor);
        operationTitle.setTextColor(mStatusColor);
        lombardTitle.setTextColor(mStatusColor);

        // Index 0 assumes the ticket has at least one operation; an empty list throws
        // IndexOutOfBoundsException here.
        operationInfo.setText(mTicket.getOperations().get(0).getDescription());
        // When there is no closest event, the whole parent container of eventInfo is hidden, not
        // just the text view.
        if (mTicket.getClosestEvent() != null) {
            eventInfo.setText(mTicket.getClosestEvent().getDescription());
        } else {
            ((View)eventInfo.getParent()).setVisibility(View.GONE);
        }

        Lombard lombard = mTicket.getLombard();

        // Each field is hidden when its value is null or empty. For example, a lombard with only a
        // phone shows just the phone line.
        setTextOrHide(lombardLocation, lombard.getLocation());
        setTextOrHide(lombardPhone, lombard.getPhone());
        setTextOrHide(lombardSite, lombard.getSite());
        setTextOrHide(lombardName, lombard.getName());

        FrameLayout frameLayout = view.findViewById(R.id.workScheduleContainer);
        WorkSchedule workSchedule = mTicket.getLombard().getWorkSchedule();
        // The schedule view is added only when at least one day has a nonzero time. Otherwise the
        // container is hidden, so an all-zero schedule shows nothing rather than seven empty days.
        if (isScheduleCorrect(workSchedule)) {
            WorkScheduleAdapter workScheduleAdapter = new WorkScheduleAdapter(getActivity());
            workScheduleAdapter.setSchedule(workSchedule);
            frameLayout.addView(workScheduleAdapter.getView());
        } else {
            frameLayout.setVisibility(View.GONE);
        }

        // Returning false lets the touch continue to the TextView's own handling, such as link
        // clicks. The event is sent only on ACTION_UP, so one tap sends it once, not also on down
        // or move.
        lombardPhone.setOnTouchListener((view1, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                AnalyticUtils.sendPhoneOpensEvent();
            }
            return false;
        });
        lombardSite.setOnTouchListener((view1, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                AnalyticUtils.sendSiteOpensEvent();
            }
            return false;
        });
        return view;
    }

    /**
     * GONE removes the view from layout so it takes no space. The existing text is left untouched
     * in that branch.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (text == null || text.isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
        }
    }

    /**
     * Returns false for a null or empty day list. Otherwise it returns true as soon as any day has
     * any of its four times nonzero. Example: seven days of 0,0,0,0 give false; the same list with
     * one day starting at 540 gives true.
     */
    private boolean isScheduleCorrect(WorkSchedule workSchedule) {
        if (workSchedule.getWorkDays() == null || workSchedule.getWorkDays().size() == 0) {
            return false;
        }

        boolean isCorrect = false;
        for (WorkDay workDay : workSchedule.getWorkDays()) {
            if (workDay.getStartTime() != 0 || workDay.getEndTime() != 0 || workDay.getDinnerStart() != 0 || workDay
                    .getDinnerEnd() != 0) {
                isCorrect = true;
                break;
            }
        }
        return isCorrect;
    }

    /**
     * Inflates one row per label and pairs label i with getWorkDays().get(i), so the list needs at
     * least seven entries or get throws. A day whose start and end are both 0 gets the closed text
     * and a hidden dinner line. Dinner start and end both 0 gives the no-dinner text.
     */
    private void setWorkSchedule(LinearLayout workScheduleLayout) {
        String[] strings = {"Понедельник", "Вторник", "Среда", "Четверг", "Пятница", "Суббота", "Воскресенье"};

        WorkSchedule workSchedule = mTicket.getLombard().getWorkSchedule();

        for (int i = 0; i < strings.length; i++) {
            WorkDay workDay = workSchedule.getWorkDays().get(i);

            LinearLayout workScheduleView = (LinearLayout)View.inflate(getActivity(), R.layout.work_schedule, null);
            TextView workTimeView = workScheduleView.findViewById(R.id.workTime);
            TextView dinnerTimeView = workScheduleView.findViewById(R.id.dinnerTime);

            String workTimeString;

            if (workDay.getStartTime() == 0 && workDay.getEndTime() == 0) {
                workTimeString = strings[i] + " выходной";
                dinnerTimeView.setVisibility(View.GONE);
            } else {
                workTimeString = strings[i] + " " + workSchedule.getTimeFromMinutes(workDay.getStartTime()) + "-" + workSchedule
                        .getTimeFromMinutes(workDay.getEndTime());
            }

            String dinnerTimeString;

            if (workDay.getDinnerStart() == 0 && workDay.getDinnerEnd() == 0) {
                dinnerTimeString = "без обеда";

            } else {
                dinnerTimeString = "обед " + workSchedule.getTimeFromMinutes(workDay.getDinnerStart()) + "-" + workSchedule
                        .getTimeFromMinutes(workDay.getDinnerEnd());
            }

            workTimeView.setText(workTimeString);
            dinnerTimeView.setText(dinnerTimeString);

            workScheduleLayout.addView(workScheduleView);
        }
    }

    /**
     * Keeps only digits and '+' after a "tel:" prefix, dropping spaces, brackets and dashes. For
     * example, "+1 (555) 010-20" becomes "tel:+155501020". A null number throws at toCharArray.
     */
    private String preparePhoneNumber(String number) {
        char[] chars = number.toCharArray();
        StringBuilder builder = new StringBuilder();
        builder.append("tel:");
        for (char c : chars) {
            if (Character.isDigit(c) || c == '+') {
                builder.append(c);
            }
        }
        return builder.toString();
    }

}
