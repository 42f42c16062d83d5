/*
 * Lists discounts grouped under sticky headers and, unless read-only, lets the user tick them on
 * and off. Selection lives in a map from cleaned code to Boolean. When the constructor is given a
 * map it keeps that same map, so the caller and the adapter share it. Every change goes through
 * setCodeSelected, which writes the map and then hands the same map to the listener. Each bound
 * row shows the display name, an expiration date or value when the discount type carries one, and
 * a checkbox icon that updateCheckbox redraws from the map. getHeaderId folds several discount
 * types into one group id, which decides where headers appear.
 */
package ee.quavodex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.CalendarUtils;
import app.util.PriceFormatter;
import ee.syrenor.network.api.markus.dto.Discount;
import ee.syrenor.network.api.markus.dto.DiscountWithValueAndExpiration;
import ee.syrenor.network.api.markus.dto.Voucher;
import ee.quavodex.R;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.util.AppUtils;
import ee.quavodex.util.CinemaDisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

public class DiscountAdapter extends RecyclerView.Adapter<DiscountAdapter.DiscountViewHolder>
        implements StickyRecyclerHeadersAdapter<DiscountAdapter.HeaderViewHolder>
{

    private final Context context;
    private ArrayList<Discount> discounts;
    private OnSelectionChangedListener listener;
    private boolean readOnly;
    /**
     * Keys pass through AppUtils.cleanText on both write and read. A key may map to false, which
     * means deselected rather than never touched.
     */
    private HashMap<String, Boolean> selectedCodes = new HashMap<>();



    public DiscountAdapter(Context context, ArrayList<Discount> discounts,
                           HashMap<String, Boolean> selectedCodes, boolean readOnly,
                           OnSelectionChangedListener listener)
    {
        this.context = context;
        this.listener = listener;
        this.readOnly = readOnly;

        if (selectedCodes != null)
            this.selectedCodes = selectedCodes;

        setDiscounts(discounts, false);
    }



    private void toggleCode(String code)
    {
        setCodeSelected(code, !isCodeSelected(code));
    }



    /**
     * Both visibility branches are set explicitly because holders are reused between rows. The
     * icon reflects the map at the moment of the call.
     */
    private void updateCheckbox(final DiscountViewHolder holder, final Discount discount)
    {
        if (!readOnly)
        {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setImageResource(
                    isCodeSelected(discount.getCode()) ?
                            R.drawable.ic_check_box_black_24dp :
                            R.drawable.ic_check_box_outline_blank_black_24dp);
        }
        else
        {
            holder.checkBox.setVisibility(View.GONE);
        }
    }



    public HashMap<String, Boolean> getSelectedCodes()
    {
        return selectedCodes;
    }



    /**
     * Compares the code as given with TextUtils.equals. Returns -1 for an empty code, an empty
     * list or no match.
     */
    public int indexOfCode(String code)
    {
        if (!TextUtils.isEmpty(code) && getItemCount() != 0)
            for (int i = 0; i < discounts.size(); i++)
                if (TextUtils.equals( discounts.get(i).getCode(), code))
                    return i;

        return -1;
    }

    public Discount getDiscount(int index)
    {
        return discounts.get(index);
    }



    public boolean isDiscountSelected(Discount discount)
    {
        return isCodeSelected(discount.getCode());
    }



    /**
     * An absent key counts as not selected. The containsKey check keeps the unboxing of a missing
     * value from throwing.
     */
    public boolean isCodeSelected(String code)
    {
        return selectedCodes.containsKey( AppUtils.cleanText(code) ) &&
                selectedCodes.get( AppUtils.cleanText(code) );
    }



    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int position)
    {
        holder.headerText.setText(
                CinemaDisplayUtils.getDiscountTypeLabel(
                        context,
                        discounts.get(position).getDiscountType(), true)
        );
    }



    @Override
    public void onBindViewHolder(final DiscountViewHolder holder, final int position)
    {
        final Discount discount = discounts.get(position);
        // Discounts with a value and expiration show the name combined with the expiry. The expiry
        // is parsed from the server date-time text and reformatted with the app's date format
        // through the text_x_y_4 string.
        if(discount instanceof DiscountWithValueAndExpiration)
        {
            holder.codeView.setText(context.getString(R.string.text_x_y_4,
                discount.getDisplayName(),
                CalendarUtils.formatCalendar( ApolloDataManager.getInstance(holder.itemView.getContext())
                        .getDateFormats().parseServerDateTime(
                                ((DiscountWithValueAndExpiration) discount).getDtExpiration() ),
                        ApolloDataManager.getInstance(holder.itemView.getContext())
                                .getDateFormats().getDateFormat() )));
        }
        else
        {
            holder.codeView.setText(discount.getDisplayName());
        }

        // The value has three cases. A voucher whose group scope is 2 hides it. Any discount
        // without a positive display value, including types that carry none, also hides it. Only a
        // positive value is formatted as a price and shown.
        if (discount instanceof Voucher &&
                ((Voucher) discount).getVoucherGroup() != null &&
                ((Voucher) discount).getVoucherGroup().getScope() == 2)
        {
            holder.valueView.setVisibility(View.GONE);
        }
        else if (!(discount instanceof DiscountWithValueAndExpiration) ||
            !PriceFormatter.isPositive( ((DiscountWithValueAndExpiration)discount).getDisplayValue()))
        {
            holder.valueView.setVisibility(View.GONE);
        }
        else
        {
            holder.valueView.setText(PriceFormatter.formatPrice(context,
                    ((DiscountWithValueAndExpiration) discount).getDisplayValue()));
            holder.valueView.setVisibility(View.VISIBLE);
        }

        updateCheckbox(holder, discount);

        // set item click listener
        if (!readOnly)
        {
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The row's checkbox is redrawn in place instead of notifying the adapter, so
                    // no other row rebinds on a tap.
                    toggleCode(discount.getCode());
                    updateCheckbox(holder, discount);
                }
            });
        }
        else
        {
            // Clears all click handling so read-only rows give no tap or focus feedback.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
            holder.itemView.setFocusable(false);
        }
    }



    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.header_1_layout, parent, false);
        return new HeaderViewHolder( view );
    }



    @Override
    public DiscountViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.discount_list_item, parent, false);
        return new DiscountViewHolder( view );
    }



    public void setCodeSelected(String code, boolean selected)
    {
        // The listener gets the live map, not a copy, right after each write, including when
        // toggleCode flips a code.
        selectedCodes.put( AppUtils.cleanText(code), selected);

        if (listener != null)
            listener.onSelectionChanged( getSelectedCodes() );
    }



    /**
     * Copies into an internal list created once, and null clears it. With animate false nothing is
     * notified, which suits the constructor's call made before any observer is attached.
     */
    public void setDiscounts(ArrayList<Discount> discounts, boolean animate)
    {
        if (this.discounts == null)
            this.discounts = new ArrayList<>();

        this.discounts.clear();
        if (discounts != null)
            this.discounts.addAll(discounts);

        if (animate)
            notifyDataSetChanged();
    }



    @Override
    public long getHeaderId(int position)
    {

        if (discounts.size() <= position)
        {
            return -1;
        }

        // Types 0, 1 and 3 all return header id 3, so they sit under one header. Any other type is
        // its own id; for example, type 2 gives 2. Adjacent items sharing an id share one sticky
        // header.
        if (discounts.get(position).getDiscountType() == 3 ||
                discounts.get(position).getDiscountType() == 0 ||
                discounts.get(position).getDiscountType() == 1)
        {
            return 3;
        }
        else
        {
            return discounts.get(position).getDiscountType();
        }
    }



    @Override
    public int getItemCount()
    {
        return discounts.size();
    }

    public static class DiscountViewHolder extends RecyclerView.ViewHolder
    {
        public TextView codeView;
        public TextView valueView;
        public ImageView checkBox;

        public DiscountViewHolder(View itemView)
        {
            super(itemView);

            codeView = itemView.findViewById(R.id.text_discount_code);
            valueView = itemView.findViewById(R.id.text_discount_value);
            checkBox = itemView.findViewById(R.id.image_discount_checkbox);
        }
    }



    public static class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView headerText;

        public HeaderViewHolder(View itemView)
        {
            super(itemView);
            headerText = itemView.findViewById(R.id.text_subheader_line_1);
        }
    }

    public interface OnSelectionChangedListener
    {
        void onSelectionChanged(HashMap<String, Boolean> codes);
    }

}
