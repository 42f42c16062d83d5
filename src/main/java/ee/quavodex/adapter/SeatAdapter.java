/*
 * Shows one SeatSelectionItem per section of a SeatSections. Each item gets a wrapped section
 * name, a seat-type icon, a sold-out flag, an enabled state from sellability and a selected state.
 * setSections stores the data and item width, and setSelectedSection redraws all rows only when
 * the selection changes. A click on a row is passed to the SectionListener without a null check,
 * so setListener must be called before rows can be clicked.
 */
package ee.quavodex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ee.syrenor.network.api.markus.dto.LayoutSection;
import ee.quavodex.R;
import ee.quavodex.dto.SeatSections;
import ee.quavodex.ui.SeatSelectionItem;
import ee.quavodex.util.CinemaDisplayUtils;

import java.util.Objects;

public class SeatAdapter extends RecyclerView.Adapter<SeatAdapter.SeatViewHolder> {

    /** Sections data. */
    private SeatSections sections;

    /** Observer. */
    private SectionListener listener;

    /** Width. */
    private int seatWidth;

    /** Selected section. */
    private LayoutSection selectedSection;

    /**
     * Sets the data.
     * @param sections
     * @param seatWidth
     */
    public void setSections(SeatSections sections, int seatWidth) {
        // Nothing is notified here; the caller has to refresh the list after changing sections.
        this.sections = sections;
        this.seatWidth = seatWidth;
    }

    @Override
    public void onBindViewHolder(final SeatViewHolder holder, int position) {
        final LayoutSection section = sections.getItemAt(position);

        boolean sectionSoldOut = sections.isSectionSoldOut(section);
        String authoritySectionID = section.getName();
        String authorisedSectionReadable = authoritySectionID;
        // Only non-empty names are wrapped at their last space; null or empty names are passed as
        // they are.
        if (!TextUtils.isEmpty(authoritySectionID)) {
            authorisedSectionReadable = CinemaDisplayUtils.wrapAtLastSpace(section.getName());
        }
        // Each bind resets the width, so all items share the width given with the sections.
        holder.seatView.setLayoutParams(new ViewGroup.LayoutParams(seatWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        holder.seatView.bind(authorisedSectionReadable, getSeatIcon(holder.itemView.getContext(), section), sectionSoldOut);
        holder.seatView.setEnabled(sections.isSectionSellable(section));
        // Selection compares with equals against the section kept by setSelectedSection.
        holder.seatView.setSelected(Objects.equals(selectedSection, section));

        holder.itemView.setOnClickListener(v -> onSectionClicked(section, v));
    }

    /**
     * Called when section has been clicked.
     * @param section
     * @param v
     */
    private void onSectionClicked(LayoutSection section, View v) {
        listener.onSectionSelected(section);
    }

    @Override
    public SeatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item view is built in code, so no layout is inflated.
        SeatSelectionItem cachedView = new SeatSelectionItem(parent.getContext());
        return new SeatViewHolder(cachedView);
    }

    @Override
    public int getItemCount() {
        // The list has zero rows until setSections has supplied data.
        return sections == null ? 0 : sections.getCount();
    }

    /**
     * Sets listener.
     * @param listener
     */
    public void setListener(SectionListener listener) {
        this.listener = listener;
    }

    /**
     * Gets seat icon.
     * @return resource id of icon.
     */
    private int getSeatIcon(Context context, LayoutSection section) {
        // Types 3 and 2 get their own icons; any other value falls back to the club icon.
        switch (sections.getSectionSeatType(context, section)) {
            case 3:
                return R.drawable.ic_chair_star_all_states;
            case 2:
                return R.drawable.ic_chair_double_all_states;
            default:
                return R.drawable.ic_chair_club_all_states;
        }
    }

    public void setSelectedSection(LayoutSection selectedSection) {
        // notifyDataSetChanged rebinds every row, so both the old and the new selected rows
        // update.
        boolean changed = !Objects.equals(this.selectedSection, selectedSection);
        this.selectedSection = selectedSection;

        if (changed) {
            notifyDataSetChanged();
        }
    }

    static class SeatViewHolder extends RecyclerView.ViewHolder {
        private SeatSelectionItem seatView;

        public SeatViewHolder(SeatSelectionItem seatView) {
            super(seatView);
            this.seatView = seatView;
        }
    }

    /**
     * Interface SectionListener
     */
    public interface SectionListener {

        /**
         * Called when section has been selected.
         * @param section
         */
        void onSectionSelected(LayoutSection section);
    }
}
