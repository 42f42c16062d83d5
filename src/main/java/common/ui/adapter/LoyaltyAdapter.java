/*
 * Flattens a LoyaltyStatus into one list of rows in a fixed order: purchase, ticket, then the
 * three product bonuses. Each bonus is followed by its vouchers, and its text is formatted up
 * front, so binding only sets strings. A row's class decides its view type, which then picks both
 * the layout in onCreateViewHolder and the cast in onBindViewHolder. updateStatus always rebuilds
 * the whole list.
 */
package common.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CalendarUtils;
import app.util.PriceFormatter;

import ee.quavodex.R;
import ee.quavodex.home.view.HomeView;
import ee.quavodex.util.CinemaDisplayUtils;
import ee.syrenor.base.dto.loyalty.BaseLoyaltyBonus;
import ee.syrenor.base.dto.loyalty.LoyaltyStatus;
import ee.syrenor.base.dto.loyalty.LoyaltyVoucher;
import ee.syrenor.base.dto.loyalty.ProductBonus;
import ee.syrenor.base.dto.loyalty.PurchaseBonus;
import ee.syrenor.base.dto.loyalty.TicketBonus;

import java.util.ArrayList;

/**
 * Lists the bonuses of a loyalty status, one row each with its progress (current of target), each
 * followed by its vouchers, one row each with its name and last valid day; a tap on a voucher row
 * goes to the listener.
 */
public class LoyaltyAdapter extends RecyclerView.Adapter<LoyaltyAdapter.RowHolder> {

    public interface OnVoucherClickListener {
        void onVoucherPressed(LoyaltyVoucher voucher);
    }

    /** Height of one row (the minimum height of both row layouts), in dp. */
    private static final int ROW_HEIGHT_DP = 72;

    /**
     * Used for strings, price formatting, inflation and screen density.
     */
    private final FragmentActivity activity;
    /**
     * Read only for its date format, which formats the voucher's valid-until day.
     */
    private final HomeView homeView;
    /**
     * May be null, in which case voucher taps do nothing.
     */
    private final OnVoucherClickListener listener;
    /** Bonus rows as {name, progress}, voucher rows as their LoyaltyVoucher. */
    private final ArrayList<Object> rows = new ArrayList<>();

    /**
     * Fills the rows without notify, since no list is attached to the adapter yet.
     */
    public LoyaltyAdapter(FragmentActivity activity, HomeView homeView, LoyaltyStatus status, OnVoucherClickListener listener) {
        this.activity = activity;
        this.homeView = homeView;
        this.listener = listener;
        updateStatus(status, false);
    }

    /**
     * Takes the bonuses and vouchers of the given status (none for null); with notify the list is
     * redrawn.
     */
    public void updateStatus(LoyaltyStatus status, boolean notify) {
        // Cleared first, so a null status leaves an empty list.
        rows.clear();
        if (status != null) {
            PurchaseBonus purchase = status.getPurchaseBonus();
            if (purchase != null) {
                // Purchase progress is shown as formatted prices; the other bonuses pass raw
                // counts.
                addBonus(purchase, PriceFormatter.formatPrice(activity, purchase.getCurrentSum()),
                        PriceFormatter.formatPrice(activity, purchase.getTargetSum()), purchase.getPendingVouchers(), purchase.getVouchers());
            }
            TicketBonus ticket = status.getTicketBonus();
            if (ticket != null) {
                addBonus(ticket, ticket.getCurrentTicketCount(), ticket.getTargetTicketCount(),
                        ticket.getPendingVouchers(), ticket.getVouchers());
            }
            // Each product bonus may be null and is then skipped.
            addProductBonus(status.getProductBonus());
            addProductBonus(status.getIceCafeProductBonus());
            addProductBonus(status.getOLearysProductBonus());
        }
        if (notify) {
            // Without notify the caller must refresh the list itself, or it keeps showing the old
            // rows.
            notifyDataSetChanged();
        }
    }

    private void addProductBonus(ProductBonus bonus) {
        if (bonus != null) {
            addBonus(bonus, bonus.getCurrentProductCount(), bonus.getTargetProductCount(), bonus.getPendingVouchers(), bonus.getVouchers());
        }
    }

    /** A row named by the bonus's reward (its kind), then the bonus's vouchers. */
    private void addBonus(BaseLoyaltyBonus bonus, Object current, Object target, long pending, ArrayList<LoyaltyVoucher> vouchers) {
        // The current and target values fill the progress string's two format arguments. A pending
        // count above 0, say 2, wraps that text again with the count; 0 or less shows the progress
        // alone.
        String progress = activity.getString(R.string.loyalty_bonus_progress, current, target);
        rows.add(new String[]{CinemaDisplayUtils.getGiftTypeName(activity, bonus.getBaseType()),
                pending > 0 ? activity.getString(R.string.loyalty_bonus_pending, progress, pending) : progress});
        if (vouchers != null) {
            rows.addAll(vouchers);
        }
    }

    /**
     * Height of all rows together, in pixels.
     */
    public int getEstimatedHeight() {
        // For example, 5 rows at density 2.0 give 5 * 72 * 2 = 720 pixels; the cast truncates any
        // fraction.
        return (int) (getItemCount() * ROW_HEIGHT_DP * activity.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /** 1 for a voucher row, 0 for a bonus row. */
    @Override
    public int getItemViewType(int position) {
        // Works because rows hold only String arrays and LoyaltyVouchers; anything else would be
        // treated as a bonus row and fail the cast.
        return rows.get(position) instanceof LoyaltyVoucher ? 1 : 0;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts share one holder class, given the view ids to look up.
        if (viewType == 0) {
            View view = LayoutInflater.from(activity).inflate(R.layout.list_item_loyalty_bonus, parent, false);
            return new RowHolder(view, R.id.text_loyalty_bonus_name, R.id.text_loyalty_bonus_progress);
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.list_item_loyalty_voucher, parent, false);
        return new RowHolder(view, R.id.text_loyalty_voucher_name, R.id.text_loyalty_voucher_valid_until);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            String[] bonus = (String[]) rows.get(position);
            holder.nameView.setText(bonus[0]);
            holder.detailView.setText(bonus[1]);
            return;
        }
        final LoyaltyVoucher voucher = (LoyaltyVoucher) rows.get(position);
        holder.nameView.setText(voucher.getDiscountDisplayName());
        String validUntil = voucher.getValidUntil();
        // A missing date clears the text, which matters because holders are reused between rows.
        holder.detailView.setText(validUntil == null ? null
                : CalendarUtils.formatCalendar(CalendarUtils.parseDate(validUntil), homeView.getDateFormats().getDateFormat()));
        // Set on every bind, so a reused holder reports the voucher it now shows rather than an
        // earlier one.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onVoucherPressed(voucher);
            }
        });
    }

    static final class RowHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView detailView;

        RowHolder(View itemView, int nameId, int detailId) {
            super(itemView);
            nameView = itemView.findViewById(nameId);
            detailView = itemView.findViewById(detailId);
        }
    }
}
