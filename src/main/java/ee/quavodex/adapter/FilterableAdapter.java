/*
 * Adds a filter to a spinner adapter that narrows its named entities to those whose filter text
 * matches the constraint. Before the first filter result is published, count, item and id lookups
 * use the superclass; afterwards they use the filtered list. An empty constraint restores all
 * items.
 */
package ee.quavodex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import app.model.apollo.NamedEntity;
import app.model.apollo.TextFilterable;
import ee.quavodex.util.AppUtils;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class FilterableAdapter extends GenericSpinnerAdapter implements Filterable {

    /**
     * Null until the first filter result arrives; from then on it decides count, item lookup and
     * id search.
     */
    protected ArrayList<NamedEntity> filteredItems;

    protected ItemFilter itemFilter;

    public FilterableAdapter(Context context, ArrayList<? extends NamedEntity> items) {
        super(context, items);
    }

    @Override
    public NamedEntity getItem(int position) {
        // A position beyond the filtered list falls back to the superclass's item at that
        // position.
        if (filteredItems == null || filteredItems.size() <= position) {
            return super.getItem(position);
        }
        return filteredItems.get(position);
    }

    @Override
    public int findPositionById(String id) {
        if (filteredItems != null) {
            // An empty filtered list reports no match, even if the superclass still holds the id.
            if (filteredItems.size() ==0) {
                return -1;
            }
            for (int i = 0; i < filteredItems.size(); i++) {
                if (TextUtils.equals(filteredItems.get(i).getId(), id)) {
                    return i;
                }

            }
            return -1;
        }
        return super.findPositionById(id);
    }

    @Override
    public int getCount() {
        if (filteredItems != null) {
            return filteredItems.size();
        }
        return super.getCount();
    }

    @Override
    public Filter getFilter() {
        if (itemFilter == null) {
            itemFilter = new ItemFilter();
        }
        return itemFilter;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    //============================================================
    //
    //  FILTERABLE
    //
    //============================================================

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            log.logInfo("performFiltering: " + constraint);
            FilterResults results = new FilterResults();
            ArrayList<NamedEntity> filteredItems = new ArrayList<>();
            try {
                // With a constraint, only entities implementing TextFilterable whose filter value
                // passes AppUtils.equalsText are kept; all other entities are dropped.
                if (TextUtils.isEmpty(constraint)) {
                    filteredItems.addAll(items);
                } else {
                    for (NamedEntity entity : items) {
                        if (entity instanceof TextFilterable && AppUtils.equalsText(((TextFilterable) entity).getValueForTextFilter(), constraint.toString())) {
                            filteredItems.add(entity);
                        }
                    }
                }
            } catch (ConcurrentModificationException e) {
                log.logError("performFiltering", e);
            }
            results.values = filteredItems;
            results.count = filteredItems.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredItems = (ArrayList<NamedEntity>) results.values;
            notifyDataSetChanged();
        }
    }
}
