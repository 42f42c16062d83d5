/*
 * Shows a frameless, translucent progress view that cannot be dismissed by touching outside it. It
 * can optionally keep the screen on while shown.
 */
package ee.quavodex.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ee.syrenor.base.dialog.BaseDialogFragment;
import ee.quavodex.R;

public class ProgressDialogFragment extends BaseDialogFragment {
	/**
	 * The style is set in the constructor so it is in place before the dialog is created.
	 */
	public ProgressDialogFragment() {
		setStyle(BaseDialogFragment.STYLE_NO_FRAME, R.style.Theme_AppCompat_Translucent);
	}

	public static ProgressDialogFragment newInstance() {
		// Defaults to letting the screen turn off.
		return newInstanceKeepScreenOn(false);
	}

	public static ProgressDialogFragment newInstanceKeepScreenOn(boolean keepScreenOn) {
		ProgressDialogFragment fragment = new ProgressDialogFragment();

		Bundle args = new Bundle();
		args.putBoolean("ee.quavodex.ARG_KEEP_SCREEN_ON", keepScreenOn);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.progress_dialog_fragment_layout, container, false);

		view.setKeepScreenOn(isKeepScreenOn());

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs after super.onStart(). getDialog() is null when the fragment is not shown as a
		// dialog, which is why it is checked here.
		if (getDialog() != null) {
			getDialog().setCanceledOnTouchOutside(false);
		}
	}

	public boolean isKeepScreenOn() {
		// Precondition: create the fragment through newInstance or newInstanceKeepScreenOn,
		// because both always set this argument.
		return getArguments().getBoolean("ee.quavodex.ARG_KEEP_SCREEN_ON");
	}
}
