/*
 * Shows the payment gateways passed to newInstance as a plain tappable list of their names. The
 * tapped PaymentGateway is sent under EXTRA_SERIALIZABLE_1 with event code 0.
 */
package ee.quavodex.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import ee.syrenor.base.dialog.BaseDialogFragment;
import ee.syrenor.network.api.markus.dto.PaymentGateway;
import ee.quavodex.R;

import java.io.Serializable;
import java.util.ArrayList;

public class PaymentGatewayDialogFragment extends BaseDialogFragment {
	/**
	 * Names keep the list order, so the position the list reports is also the index into
	 * getGateways().
	 */
	private String[] getGatewayNames() {
		ArrayList<PaymentGateway> gateways = getGateways();
		String[] gatewayNames = new String[gateways.size()];

		for (int i = 0; i < gateways.size(); i++) {
			gatewayNames[i] = gateways.get(i).getName();
		}

		return gatewayNames;
	}

	@SuppressWarnings("unchecked")
	private ArrayList<PaymentGateway> getGateways() {
		return (ArrayList<PaymentGateway>) getArguments().getSerializable("ee.quavodex.ARG_PAYMENT_GATEWAYS");
	}

	private void onGatewaySelected(MaterialDialog dialog, View view, int position, CharSequence text) {
		Bundle data = new Bundle();
		// The cast lets the object go to putSerializable, and it throws ClassCastException at
		// runtime if the element does not implement Serializable.
		data.putSerializable("EXTRA_SERIALIZABLE_1", (Serializable) getGateways().get(position));
		sendEvent(0, data);
	}

	public static PaymentGatewayDialogFragment newInstance(ArrayList<PaymentGateway> gateways) {
		PaymentGatewayDialogFragment fragment = new PaymentGatewayDialogFragment();

		Bundle args = new Bundle();
		args.putSerializable("ee.quavodex.ARG_PAYMENT_GATEWAYS", gateways);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

		builder.title(R.string.title_pick_a_payment_type);
		builder.contentColorRes(R.color.selectable_3);
		builder.items(getGatewayNames());
		// itemsCallback shows no radio buttons and no preselected row, and it fires as soon as a
		// row is tapped.
		builder.itemsCallback((dialog, view, position, text) -> onGatewaySelected(dialog, view, position, text));

		return builder.build();
	}
}
