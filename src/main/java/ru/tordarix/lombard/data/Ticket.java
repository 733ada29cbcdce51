/*
 * Models a pledge ticket: its id and number, owning account, lombard, sum, items, events,
 * operations and the laid, pay and sell dates. Status is mostly derived rather than stored.
 * getStatus reports closed only when it was set so; otherwise the ticket is overdue once the pay
 * date has passed, else opened. compareTo orders tickets by status and then by the date of their
 * first event. sort uses this order, reverses it and regroups the tickets as overdue, opened and
 * closed for display, and getStatusColor maps the status to an Android color resource.
 */
package ru.tordarix.lombard.data;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.tordarix.lombard.R;
import ru.tordarix.vdgb_baseobjects.Date;
import ru.tordarix.vdgb_baseobjects.Sum;

public class Ticket implements Comparable<Ticket>, Serializable{
    public static final int STATUS_OPENED = 0;
    public static final int STATUS_CLOSED = 1;
    public static final int STATUS_OVERDUE = 2;

    /**
     * Of the stored values only STATUS_CLOSED is honoured. Any other value is replaced in
     * getStatus by a status computed from mPayDate.
     */
    private int mStatus;
    private Sum mSum;
    private Lombard mLombard;
    private List<Item> mItems;
    private List<Event> mEvents;
    private List<Operation> mOperations;
    private String mId;
    private String mName;
    private String mTicketNumber;
    private String mAccountId;
    private String mHash;
    private Date mLaidDate;
    private Date mPayDate;
    private Date mSellDate;
    private long mCreditPeriod;

    /**
     * The account id is not part of the constructor and has to be set separately.
     */
    public Ticket(String id, String ticketNumber) {
        mId = id;
        mTicketNumber = ticketNumber;
    }

    public Ticket(String id) {
        mId = id;
    }

    public void setAccountId(String accountId) {
        mAccountId = accountId;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setTicketNumber(String ticketNumber) {
        mTicketNumber = ticketNumber;
    }

    public void setItems(List<Item> items) {
        mItems = items;
    }

    public void setEvents(List<Event> events) {
        mEvents = events;
    }

    public void setOperations(List<Operation> operations) {
        mOperations = operations;
    }

    public void setLombard(Lombard lombard) {
        mLombard = lombard;
    }

    /**
     * The double is wrapped in a new Sum on each call, so getSum returns that Sum object.
     */
    public void setSum(double sum) {
        mSum = new Sum(sum);
    }

    public void setHash(String hash) {
        mHash = hash;
    }

    public void setLaidDate(Date laidDate) {
        mLaidDate = laidDate;
    }

    public void setLaidDate(long timeInMillies) {
        mLaidDate = new Date(timeInMillies);
    }

    public void setPayDate(Date payDate) {
        mPayDate = payDate;
    }

    public void setPayDate(long timeInMillies) {
        mPayDate = new Date(timeInMillies);
    }

    public void setSellDate(Date sellDate) {
        mSellDate = sellDate;
    }

    public void setSellDate(long timeInMillies) {
        mSellDate = new Date(timeInMillies);
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setCreditPeriod(long creditPeriod) {
        mCreditPeriod = creditPeriod;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * Falls back to the ticket number when the name is null or empty. For a ticket built with the
     * id-only constructor and no number set, this returns null.
     */
    public String getNameOfNumber() {
        String name = getName();
        if (name != null && !name.isEmpty())
            return name;

        return getTicketNumber();
    }

    public String getTicketNumber() {
        return mTicketNumber;
    }

    public List<Item> getItems() {
        return mItems;
    }

    public List<Event> getEvents() {
        return mEvents;
    }

    public List<Operation> getOperations() {
        return mOperations;
    }

    public Lombard getLombard() {
        return mLombard;
    }

    public Sum getSum() {
        return mSum;
    }

    /**
     * Returns the event whose date is nearest in the future. If every event lies in the past or at
     * the current moment, minDiff never changes and the first event in the list is returned. A
     * null or empty list gives null. Example: with now at 1000 and events at 900, 1500 and 1200,
     * the diffs are -100, 500 and 200, so the event at 1200 is returned.
     */
    public Event getClosestEvent() {
        if(getEvents() != null && getEvents().size() != 0) {
            long nowTimeInMillis = System.currentTimeMillis();
            long minDiff = Long.MAX_VALUE;
            Event event = getEvents().get(0);

            for(int i = 0; i < getEvents().size(); i++) {
                // A future event gives a positive difference. An event at exactly the current
                // millisecond gives 0 and is skipped by the diff > 0 test.
                long diff = getEvents().get(i).getDate().getTimeInMillis() - nowTimeInMillis;
                if(diff > 0 && diff < minDiff) {
                    event = getEvents().get(i);
                    minDiff = diff;
                }
            }

            return event;
        } else {
            return null;
        }
    }

    /**
     * Returns the first operation with that type, or null. mOperations must have been set through
     * setOperations, because it starts as null.
     */
    public Operation getOperationWithType(int type) {
        for (Operation operation : mOperations)
            if (operation.getType() == type)
                return operation;

        return null;
    }

    /**
     * Returns the first event with that type, or null. mEvents must have been set through
     * setEvents, because it starts as null.
     */
    public Event getEventWithType(int type) {
        for (Event event : mEvents)
            if (event.getType() == type)
                return event;

        return null;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public String getHash() {
        return mHash;
    }

    public Date getLaidDate() {
        return mLaidDate;
    }

    public Date getPayDate() {
        return mPayDate;
    }

    public Date getSellDate() {
        return mSellDate;
    }

    /**
     * The status is evaluated against the clock on every call, so the same ticket can move from
     * opened to overdue between two calls. For any ticket not closed, mPayDate must be set. A pay
     * date equal to the current millisecond still counts as opened.
     */
    public int getStatus() {
        if (mStatus == STATUS_CLOSED)
            return STATUS_CLOSED;

        if(getPayDate().getTimeInMillis() < System.currentTimeMillis())
            return STATUS_OVERDUE;

        return STATUS_OPENED;
    }

    public long getCreditPeriod() {
        return mCreditPeriod;
    }

    /**
     * Sorts the given list in place and then reverses it, so the caller's list is left in that
     * reversed order. Tickets without events compare lowest, so after the reversal they end up
     * last within their status group. The result lists overdue tickets first, then opened, then
     * closed, and keeps the reversed order inside each group, so a later first event comes first.
     */
    public static List<Ticket> sort(List<Ticket> tickets) {
        Collections.sort(tickets);
        Collections.reverse(tickets);

        List<Ticket> openedTickets = new ArrayList<>();
        List<Ticket> closedTickets = new ArrayList<>();
        List<Ticket> overdueTickets = new ArrayList<>();

        for (Ticket ticket : tickets) {
            if (ticket.getStatus() == Ticket.STATUS_OPENED) {
                openedTickets.add(ticket);

            } else if (ticket.getStatus() == Ticket.STATUS_CLOSED) {
                closedTickets.add(ticket);

            } else {
                overdueTickets.add(ticket);
            }
        }

        List<Ticket> sortedTickets = new ArrayList<>();

        for(Ticket ticket: overdueTickets)
            sortedTickets.add(ticket);

        for(Ticket ticket: openedTickets)
            sortedTickets.add(ticket);

        for(Ticket ticket: closedTickets)
            sortedTickets.add(ticket);

        return sortedTickets;
    }

    /**
     * Linear search that returns the first ticket whose id equals ticketId, or null. Every ticket
     * in the list needs a non-null id.
     */
    public static Ticket getTicket(List<Ticket> tickets, String ticketId) {
        for(Ticket ticket : tickets)
            if(ticket.getId().equals(ticketId))
                return ticket;

        return null;
    }

    /**
     * Tickets with no events sort before all others. The remaining tickets are ordered by status,
     * closed before opened before overdue, and then by the date of the first event in each list,
     * which need not be the earliest. Example: an opened ticket returns 1 against a closed ticket
     * and -1 against an overdue one.
     */
    @Override
    public int compareTo(@NonNull Ticket ticket) {
        int status = getStatus();
        int compareTicketStatus = ticket.getStatus();

        // Null and empty event lists are treated alike. Two tickets without events compare equal
        // whatever their status.
        boolean firstEventsIsEmpty = getEvents() == null || getEvents().size() == 0;
        boolean secondEventsIsEmpty = ticket.getEvents() == null || ticket.getEvents().size() == 0;

        if(firstEventsIsEmpty && secondEventsIsEmpty)
            return 0;

        if(firstEventsIsEmpty)
            return -1;

        if(secondEventsIsEmpty)
            return 1;

        if(status == compareTicketStatus) {
            // The long difference is reduced to -1, 0 or 1 by its sign, because casting it to int
            // could overflow and flip the sign.
            long diff = getEvents().get(0).getDate().getTimeInMillis() - ticket.getEvents().get(0).getDate().getTimeInMillis();

            if(diff > 0)
                return 1;

            if(diff < 0)
                return -1;

            return 0;

        } else {
            if(status == Ticket.STATUS_OVERDUE)
                return 1;

            if(status == Ticket.STATUS_OPENED && compareTicketStatus == Ticket.STATUS_CLOSED)
                return 1;

            return -1;
        }
    }

    /**
     * The color follows getStatus and therefore the current clock. The default branch cannot be
     * reached, because getStatus only returns the three constants.
     */
    public int getStatusColor(Context context) {
        switch (getStatus()) {
            case Ticket.STATUS_OPENED:
                return context.getResources().getColor(R.color.current_color);
            case Ticket.STATUS_CLOSED:
                return context.getResources().getColor(R.color.closed_color);
            case Ticket.STATUS_OVERDUE:
                return context.getResources().getColor(R.color.overdue_color);
            default:
                throw new IllegalArgumentException("Unknown status.");
        }
    }

}
