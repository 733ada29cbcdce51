/*
 * Shows pawn tickets under sticky headers grouped by ticket status. The list is sorted with
 * Ticket.sort in the constructor and in setTickets. getHeaderId returns the status, so tickets of
 * one status share a header, and onBindHeaderViewHolder draws that header's title, color and icon.
 * Tapping a row opens the ticket screen for a result, and onTicketChanged copies a renamed
 * ticket's name into the matching entry.
 */
package ru.tordarix.lombard.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.io.Serializable;
import java.util.List;

import ru.tordarix.lombard.R;
import ru.tordarix.lombard.activities.MainActivity;
import ru.tordarix.lombard.activities.TicketActivity;
import ru.tordarix.lombard.data.Ticket;

public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.ViewHolder>
        implements StickyRecyclerHeadersAdapter<TicketAdapter.HeaderViewHolder> {

    private List<Ticket> mTickets;

    public TicketAdapter(List<Ticket> tickets) {
        // Positions refer to this sorted list, not to the caller's list.
        mTickets = Ticket.sort(tickets);
    }

    public void setTickets(List<Ticket> tickets) {
        mTickets = Ticket.sort(tickets);
        // Refreshes the whole list, since sorting may move any position.
        this.notifyDataSetChanged();
    }

    /**
     * The same position may hold a different ticket than in the list the caller passed in, because
     * this list is sorted.
     */
    public Ticket getTicket(int position) {
        return mTickets.get(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView ticketName;
        TextView lombardName;
        TextView ticketDescription;
        TextView ticketSum;

        ViewHolder(View itemView) {
            super(itemView);
            ticketName = itemView.findViewById(R.id.ticketName);
            lombardName = itemView.findViewById(R.id.lombardName);
            ticketDescription = itemView.findViewById(R.id.ticketDescription);
            ticketSum = itemView.findViewById(R.id.ticketSum);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerTitle;

        HeaderViewHolder(View itemView) {
            super(itemView);
            headerTitle = itemView.findViewById(R.id.headerTitle);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ticket, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Ticket ticket = mTickets.get(position);
        Context context = holder.itemView.getContext();

        String ticketName = ticket.getName();

        // Example: a ticket with a null or empty name shows its ticket number instead.
        if (ticketName == null || ticketName.equals(""))
            ticketName = ticket.getTicketNumber();

        holder.ticketName.setText(ticketName);
        // getLombard must not return null here.
        holder.lombardName.setText(ticket.getLombard().getName());

        // A recycled holder may have had its description hidden, so it is shown again here.
        if (ticket.getClosestEvent() != null) {
            holder.ticketDescription.setText(ticket.getClosestEvent().getDescription());
            holder.ticketDescription.setVisibility(View.VISIBLE);
        } else
            holder.ticketDescription.setVisibility(View.GONE);

        holder.ticketSum.setText(ticket.getSum().stringValue(2, 2));

        int ticketStatus = ticket.getStatus();
        // A status outside the three known values keeps color 0, which is fully transparent text.
        int statusColor = 0;

        switch (ticketStatus) {
            case Ticket.STATUS_OPENED:
                statusColor = context.getResources().getColor(R.color.current_color);
                break;
            case Ticket.STATUS_CLOSED:
                statusColor = context.getResources().getColor(R.color.closed_color);
                break;
            case Ticket.STATUS_OVERDUE:
                statusColor = context.getResources().getColor(R.color.overdue_color);
                break;
        }

        holder.ticketSum.setTextColor(statusColor);

        // The click listener reads the ticket back from this tag.
        holder.itemView.setTag(ticket);
        holder.itemView.setOnClickListener((view) -> {
            Intent intent = new Intent(view.getContext(), TicketActivity.class);
            // The ticket is sent as a Serializable extra; the view's context must be an Activity
            // for the result to come back with REQUEST_TICKET.
            intent.putExtra("ticket", (Serializable) view.getTag());
            ((Activity) view.getContext()).startActivityForResult(intent, MainActivity.REQUEST_TICKET);
        });
    }

    @Override
    public int getItemCount() {
        return mTickets.size();
    }

    @Override
    public long getHeaderId(int position) {
        // Adjacent positions with equal status share one header, so a status shows as a single
        // group only where its tickets sit next to each other in the sorted list.
        return mTickets.get(position).getStatus();
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ticket_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position) {
        // The header is drawn from the status of the ticket at the given position.
        int status = mTickets.get(position).getStatus();

        // An unknown status leaves an empty title, a transparent background and no icon.
        String statusTxt = "";
        int statusColor = 0;
        Drawable drawable = null;

        switch (status) {
            case Ticket.STATUS_OPENED:
                statusTxt = "Текущие";
                statusColor = holder.headerTitle.getContext().getResources().getColor(R.color.current_color);
                drawable = holder.headerTitle.getContext().getResources().getDrawable(R.mipmap.ic_rename_box);
                break;
            case Ticket.STATUS_CLOSED:
                statusTxt = "Закрытые";
                statusColor = holder.headerTitle.getContext().getResources().getColor(R.color.closed_color);
                drawable = holder.headerTitle.getContext().getResources().getDrawable(R.mipmap.ic_checkbox_marked_outline);
                break;
            case Ticket.STATUS_OVERDUE:
                statusTxt = "Просроченные";
                statusColor = holder.headerTitle.getContext().getResources().getColor(R.color.overdue_color);
                drawable = holder.headerTitle.getContext().getResources().getDrawable(R.mipmap.ic_bell_ring);
                break;
        }

        holder.headerTitle.setText(statusTxt);
        holder.headerTitle.setBackgroundColor(statusColor);

        // The status icon sits to the left of the title.
        holder.headerTitle.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * Matches by id, which must not be null on the given ticket. Only the name is copied, and the
     * list is refreshed once for each matching entry.
     */
    public void onTicketChanged(Ticket ticket) {
        for (Ticket t : mTickets) {
            if (ticket.getId().equals(t.getId())) {
                t.setName(ticket.getName());
                this.notifyDataSetChanged();
            }
        }
    }
}
