package common.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CalendarUtils;

import ee.quavodex.R;
import ee.quavodex.home.view.HomeView;
import ee.syrenor.base.dto.loyalty.LoyaltyStatus;
import ee.syrenor.base.dto.loyalty.LoyaltyVoucher;

import java.util.ArrayList;

/**
 * Lists the vouchers of a loyalty status, one row each with its name and last valid day; a tap on
 * a row goes to the listener.
 */
public class LoyaltyAdapter extends RecyclerView.Adapter<LoyaltyAdapter.VoucherHolder> {

    public interface OnVoucherClickListener {
        void onVoucherPressed(LoyaltyVoucher voucher);
    }

    /** Height of one row (its layout's minimum height), in dp. */
    private static final int ROW_HEIGHT_DP = 72;

    private final FragmentActivity activity;
    private final HomeView homeView;
    private final OnVoucherClickListener listener;
    private final ArrayList<LoyaltyVoucher> vouchers = new ArrayList<>();

    public LoyaltyAdapter(FragmentActivity activity, HomeView homeView, LoyaltyStatus status, OnVoucherClickListener listener) {
        this.activity = activity;
        this.homeView = homeView;
        this.listener = listener;
        updateStatus(status, false);
    }

    /**
     * Takes the vouchers of the given status (none for null); with notify the list is redrawn.
     */
    public void updateStatus(LoyaltyStatus status, boolean notify) {
        vouchers.clear();
        if (status != null && status.getAllBonusVouchers() != null) {
            vouchers.addAll(status.getAllBonusVouchers());
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Height of all rows together, in pixels.
     */
    public int getEstimatedHeight() {
        return (int) (getItemCount() * ROW_HEIGHT_DP * activity.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getItemCount() {
        return vouchers.size();
    }

    @NonNull
    @Override
    public VoucherHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.list_item_loyalty_voucher, parent, false);
        return new VoucherHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VoucherHolder holder, int position) {
        final LoyaltyVoucher voucher = vouchers.get(position);
        holder.nameView.setText(voucher.getDiscountDisplayName());
        String validUntil = voucher.getValidUntil();
        holder.validUntilView.setText(validUntil == null ? null
                : CalendarUtils.formatCalendar(CalendarUtils.parseDate(validUntil), homeView.getDateFormats().getDateFormat()));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onVoucherPressed(voucher);
            }
        });
    }

    static final class VoucherHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView validUntilView;

        VoucherHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.text_loyalty_voucher_name);
            validUntilView = itemView.findViewById(R.id.text_loyalty_voucher_valid_until);
        }
    }
}
