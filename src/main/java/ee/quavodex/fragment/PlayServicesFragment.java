/*
 * Explains that Google Play services cannot be used, with the error text from PlayServicesUtils. A
 * fix button is shown only when that error can be resolved by the user, and pressing it opens the
 * error dialog from PlayServicesUtils.
 */
package ee.quavodex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ee.quavodex.R;
import ee.quavodex.util.PlayServicesUtils;

public class PlayServicesFragment extends BaseFragment {

	public static PlayServicesFragment newInstance() {
		return new PlayServicesFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.play_services_fragment_layout, container, false);

		TextView errorTextView = (TextView)view.findViewById(R.id.text_play_services_error);
		errorTextView.setText(getString(R.string.text_play_services_missing, PlayServicesUtils.getErrorString(getActivity())));

		Button updateButton = (Button)view.findViewById(R.id.button_play_services_fix);
		// The button is removed from the layout with GONE, not just disabled, when the user cannot
		// resolve the error.
		updateButton.setVisibility(PlayServicesUtils.isUserResolvableError(getActivity()) ? View.VISIBLE : View.GONE);
		updateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayServicesUtils.showErrorDialog(getActivity(), 1);
			}

		});

		return view;
	}

}
