/*
 * Binds each operation of a ticket to a row that shows its description, coloured with the single
 * status colour passed in, and below it the names of the items the operation concerns. The list
 * and the colour are fixed at construction.
 */
package ru.tordarix.lombard.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.tordarix.lombard.R;
import ru.tordarix.lombard.data.Item;
import ru.tordarix.lombard.data.Operation;

/**
 * Lists the operations of a ticket: each description in the ticket's status color, with the names
 * of the items it concerns below it.
 */
public class OperationsAdapter extends RecyclerView.Adapter<OperationsAdapter.ViewHolder> {

    private Context mContext;
    private List<Operation> mOperations;
    /**
     * Applied unchanged to every row's description.
     */
    private int mStatusColor;

    public OperationsAdapter(Context context, List<Operation> operations, int statusColor) {
        mContext = context;
        mOperations = operations;
        mStatusColor = statusColor;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView operationDescription;
        TextView operationItems;

        ViewHolder(View itemView) {
            super(itemView);
            operationDescription = itemView.findViewById(R.id.operationDescription);
            operationItems = itemView.findViewById(R.id.operationItems);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_operation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Operation operation = mOperations.get(position);
        holder.operationDescription.setTextColor(mStatusColor);
        holder.operationDescription.setText(operation.getDescription());

        // Names are joined with line breaks and no trailing one; for example, items "Ring" and
        // "Chain" give "Ring\nChain".
        StringBuilder items = new StringBuilder();
        for (Item item : operation.getItems()) {
            if (items.length() > 0) items.append('\n');
            items.append(item.getName());
        }
        holder.operationItems.setText(items);
        // Visibility is set in both cases because holders are recycled; a row with no items would
        // otherwise keep the state of an earlier row.
        holder.operationItems.setVisibility(items.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mOperations.size();
    }
}
