/*
 * Shows the operations of one pawn ticket as a vertical list, colored by the ticket's status.
 * newInstance stores the ticket in the arguments, onCreate reads it back, and onCreateView hands
 * the operations list and color to OperationsAdapter. A view built without those arguments has a
 * null ticket.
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
import ru.tordarix.lombard.adapters.OperationsAdapter;
import ru.tordarix.lombard.data.Ticket;

public class OperationsFragment extends Fragment {

    /**
     * The key only has to match between newInstance and onCreate of this class, so its value can
     * differ from the other ticket fragments without effect.
     */
    private static final String ARG_TICKET = "operations";

    private Ticket mTicket;

    public OperationsFragment() {
    }

    public static OperationsFragment newInstance(Ticket ticket) {
        OperationsFragment fragment = new OperationsFragment();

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
        View view = inflater.inflate(R.layout.fragment_operations, container, false);

        RecyclerView listView = view.findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // getStatusColor takes the hosting activity, which is non-null while onCreateView runs
        // because the fragment is attached then.
        OperationsAdapter adapter = new OperationsAdapter(getActivity(), mTicket.getOperations(), mTicket.getStatusColor(
                getActivity()));
        listView.setAdapter(adapter);

        return view;
    }
}
