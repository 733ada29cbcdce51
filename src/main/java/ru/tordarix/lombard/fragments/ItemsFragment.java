/*
 * Shows the items of one pawn ticket as a vertical list. The ticket is passed through newInstance
 * into the fragment arguments and read back in onCreate. onCreateView then hands its items and
 * status color to ItemsAdapter. The fragment must therefore be created with newInstance before its
 * view is built.
 */
package ru.tordarix.lombard.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.tordarix.lombard.R;
import ru.tordarix.lombard.adapters.ItemsAdapter;
import ru.tordarix.lombard.data.Ticket;

public class ItemsFragment extends Fragment {

    private static final String ARG_TICKET = "mTicket";

    private Ticket mTicket;

    public ItemsFragment() {
    }

    /**
     * Keeping the ticket in the arguments Bundle instead of a plain field lets the framework
     * recreate the fragment after a configuration change with the same ticket. Ticket must
     * therefore be Serializable.
     */
    public static ItemsFragment newInstance(Ticket ticket) {
        ItemsFragment fragment = new ItemsFragment();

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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_items, container, false);

        RecyclerView listView = view.findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // mTicket stays null when no arguments were set, and this line would then throw a
        // NullPointerException.
        ItemsAdapter adapter = new ItemsAdapter(getActivity(), mTicket.getItems(), mTicket.getStatusColor(
                getActivity()));
        listView.setAdapter(adapter);

        return view;
    }
}
