/*
 * Row view that inflates its own layout when constructed and keeps references to the label, icon
 * and sold-out views. bind fills them in and shows the sold-out marker only when soldOut is true.
 */
package ee.quavodex.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ee.quavodex.R;

public class SeatSelectionItem extends ConstraintLayout
{
    private TextView labelView;
    private ImageView iconView;
    private ImageView soldOutView;

    public SeatSelectionItem(Context context)
    {
        super(context);
        initViews(context);
    }

    private void initViews(Context context)
    {
        // Inflating with this as the root attaches the layout's views under this ConstraintLayout,
        // so the findViewById calls below can find them.
        ViewGroup.inflate(context, R.layout.view_seat_selection_item, this);
        labelView = (TextView) findViewById(R.id.text_seat_selection_label);
        iconView = (ImageView) findViewById(R.id.image_seat_selection_icon);
        soldOutView = (ImageView) findViewById(R.id.image_seat_selection_sold_out);
    }

    public void bind(String label, int iconResId, boolean soldOut)
    {
        labelView.setText(label);
        iconView.setImageResource(iconResId);
        // GONE rather than INVISIBLE, so the hidden marker takes no layout space.
        soldOutView.setVisibility(soldOut ? VISIBLE : GONE);

        // Padding is reapplied on every bind: the same dimension on the left and right, and none
        // on the top or bottom.
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.margin_generic_1);
        setPadding(horizontalPadding, 0, horizontalPadding, 0);
    }
}
