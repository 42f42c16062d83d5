/*
 * Shows a list of area choices in a RecyclerView, coloring the selected one with the accent color
 * and passing taps to an OnAreaSelectedListener. setAreas copies the given list into an internal
 * list and records the selected choice. onBindViewHolder reads both through isSelected, which
 * matches by id. The adapter never changes the selection itself, so a caller reacting to a tap
 * must call setAreas again, with animate true, for the new highlight to show.
 */
package ee.quavodex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ee.quavodex.R;
import ee.quavodex.dto.AreaChoice;

import java.util.ArrayList;

public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.AreaViewHolder>
{
    private Context context;
    private ArrayList<AreaChoice> areas;
    private AreaChoice selectedArea;
    private OnAreaSelectedListener listener;

    public AreaAdapter(Context context, ArrayList<AreaChoice> areas, AreaChoice selectedArea, OnAreaSelectedListener listener)
    {
        this.context = context;
        this.listener = listener;

        setAreas(areas, selectedArea, false);
    }
    
    

    /**
     * True only when the position is inside the list, a selection exists, and its id equals the
     * item's id under TextUtils.equals, which also treats two null ids as equal.
     */
    public boolean isSelected(int position)
    {
        return getItemCount() > position &&
                selectedArea != null &&
                TextUtils.equals(selectedArea.getId(), areas.get(position).getId());
    }



    @Override
    public void onBindViewHolder(AreaViewHolder holder, int position)
    {
        final AreaChoice area = areas.get(position);

        holder.nameView.setText( area.getName() );

        holder.nameView.setTextColor(ContextCompat.getColor(context,
                isSelected(position) ? R.color.colorAccent : R.color.text_generic_3));

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onAreaSelected(area);
            }
        });
    }



    @Override
    public AreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_area, parent, false);
        return new AreaViewHolder( view );
    }



    public void setAreas(ArrayList<AreaChoice> areas,
                         AreaChoice area, boolean animate)
    {
        // The internal list is created once and then reused, so the adapter never holds the
        // caller's list, and null input leaves it empty. Views refresh only when animate is true;
        // the constructor passes false because no observer is attached yet.
        if (this.areas == null)
            this.areas = new ArrayList<>();

        this.areas.clear();
        if (areas != null)
            this.areas.addAll(areas);
        this.selectedArea = area;

        if (animate)
            notifyDataSetChanged();
    }


    @Override
    public int getItemCount()
    {
        return areas.size();
    }

    public interface OnAreaSelectedListener
    {
        void onAreaSelected(AreaChoice area);
    }



    public static class AreaViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView nameView;

        public AreaViewHolder(View itemView)
        {
            super(itemView);

            nameView = itemView.findViewById(R.id.text_area_name);
        }
    }
}
