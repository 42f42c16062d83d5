/*
 * Wraps another adapter and puts one placeholder row in front of its rows. Positions seen by this
 * adapter are the inner ones plus one. Item count, view types, holder creation and binding are
 * forwarded to the inner adapter with that offset, and its change events are relayed back with the
 * same offset. View type 100 is reserved for the placeholder.
 */
package ee.quavodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ee.quavodex.R;

/**
 * ToolbarPlaceholderAdapter
 */
public class ToolbarPlaceholderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The context. */
    private Context context;

    /** The inner adapter. */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> innerAdapter;

    /** The extra margin. */
    private final boolean extraMargin;

    /**
     * Constructor
     * @param context
     * @param innerAdapter
     */
    public ToolbarPlaceholderAdapter(Context context, RecyclerView.Adapter innerAdapter) {
        // Defaults extraMargin to false, which leaves the margin view visible.
        this(context, innerAdapter, false);
    }

    /**
     * Constructor
     * @param context
     * @param innerAdapter
     * @param extraMargin
     */
    public ToolbarPlaceholderAdapter(Context context, RecyclerView.Adapter innerAdapter, boolean extraMargin) {
        this.context = context;
        this.innerAdapter = innerAdapter;
        this.extraMargin = extraMargin;

        // Full, range-change, insert, removal and move events from the inner adapter are relayed,
        // shifted past the placeholder.
        this.innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // The qualified super reaches the outer adapter's notify methods; a plain super
                // here would refer to the observer.
                ToolbarPlaceholderAdapter.super.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                // Positions are shifted, since inner items sit one row lower
                // behind the placeholder.
                ToolbarPlaceholderAdapter.super.notifyItemRangeChanged(positionStart + getPlaceholderCount(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                ToolbarPlaceholderAdapter.super.notifyItemRangeInserted(positionStart + getPlaceholderCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                ToolbarPlaceholderAdapter.super.notifyItemRangeRemoved(positionStart + getPlaceholderCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                // Both positions are shifted by the placeholder count.
                ToolbarPlaceholderAdapter.super.notifyItemMoved(fromPosition + getPlaceholderCount(), toPosition + getPlaceholderCount());
            }

        });
    }

    /**
     * Gets header amount.
     * @return number of placeholder rows
     */
    private int getPlaceholderCount() {
        // There is one placeholder row, and every position shift in this class goes through this
        // value.
        return 1;
    }

    /**
     * Gets inner adapter.
     * @return the inner adapter
     */
    public RecyclerView.Adapter<RecyclerView.ViewHolder> getInnerAdapter() {
        return innerAdapter;
    }

    @Override
    public int getItemCount() {
        return getPlaceholderCount() + innerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The inner adapter must not use view type 100 itself, or its rows would be created and
        // skipped as placeholders.
        if (position < getPlaceholderCount()) {
            return 100;
        } else {
            return this.innerAdapter.getItemViewType(position - getPlaceholderCount());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder has nothing to bind. Other rows are bound by the inner adapter at their
        // inner position: for example, outer position 3 binds inner item 2.
        if (getItemViewType(position) != 100) {
            this.innerAdapter.onBindViewHolder(holder, position - getPlaceholderCount());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (type == 100) {
            View view = LayoutInflater.from(context).inflate(R.layout.toolbar_placeholder_header, viewGroup, false);
            // extraMargin true hides the margin view with GONE; false leaves it visible.
            view.findViewById(R.id.layout_toolbar_placeholder_extra_margin).setVisibility(extraMargin ? View.GONE : View.VISIBLE);
            return new PlaceholderViewHolder(view);
        } else {
            // Holders for inner types are created by the inner adapter, so its own casts in
            // onBindViewHolder still match.
            return innerAdapter.onCreateViewHolder(viewGroup, type);
        }
    }

    /**
     * Class PlaceholderViewHolder extends RecyclerView.ViewHolder.
     */
    public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        /**
         * Constructor
         * @param itemView
         */
        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
