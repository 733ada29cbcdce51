/*
 * Binds a list of pawned items to rows showing the name, the valuation sum and the credit sum,
 * with the name tinted by a status color that the caller chooses. The list is kept by reference,
 * so the row count follows the caller's list.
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

public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ViewHolder> {

    private Context mContext;
    private List<Item> mItems;
    private int mStatusColor;

    public ItemsAdapter(Context context, List<Item> items, int statusColor) {
        mContext = context;
        mItems = items;
        mStatusColor = statusColor;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView itemName;
        TextView itemValuationSum;
        TextView itemCreditSum;

        public ViewHolder(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.name);
            itemValuationSum = itemView.findViewById(R.id.valuationSum);
            itemCreditSum = itemView.findViewById(R.id.creditSum);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Item item = mItems.get(position);

        // Every row gets the same color passed to the constructor.
        holder.itemName.setTextColor(mStatusColor);

        String itemName = item.getName();
        // Example: a count of 3 appends the count_instance text formatted with "3"; a count of 1
        // or less leaves the name alone.
        if (item.getCount() > 1)
            itemName += String.format(mContext.getString(R.string.count_instance),
                    Integer.toString(item.getCount()));

        holder.itemName.setText(itemName);
        // Both sums use the same stringValue(2, 2) formatting.
        holder.itemValuationSum.setText(item.getValuationSum().stringValue(2, 2));
        holder.itemCreditSum.setText(item.getCreditSum().stringValue(2, 2));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
