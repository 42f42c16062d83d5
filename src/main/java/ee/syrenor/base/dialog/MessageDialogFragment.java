package ee.syrenor.base.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Message dialog with up to three buttons; a button whose text is null is left off. Every button
 * sends a copy of the caller's extras with its DialogEvent.
 */
public class MessageDialogFragment extends BaseDialogFragment {

	public static MessageDialogFragment newInstance(String title, String message, String positiveText) {
		return newInstance(title, message, positiveText, null, null, null);
	}

	public static MessageDialogFragment newInstance(String title, String message, String positiveText,
	                                                String negativeText, String neutralText) {
		return newInstance(title, message, positiveText, negativeText, neutralText, null);
	}

	public static MessageDialogFragment newInstance(
		String title,
		String message,
		String positiveText,
		String negativeText,
		String neutralText,
		Bundle extras
	) {
		Bundle args = new Bundle();

		args.putString("ee.syrenor.ARG_TITLE", title);
		args.putString("ee.syrenor.ARG_MESSAGE", message);
		args.putString("ee.syrenor.ARG_BUTTON_POS", positiveText);
		args.putString("ee.syrenor.ARG_BUTTON_NEG", negativeText);
		args.putString("ee.syrenor.ARG_BUTTON_NEU", neutralText);
		args.putBundle("ee.syrenor.ARG_EXTRAS", extras);

		MessageDialogFragment fragment = new MessageDialogFragment();

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

		builder.title(getArguments().getString("ee.syrenor.ARG_TITLE"));
		builder.content(getArguments().getString("ee.syrenor.ARG_MESSAGE"));

		if (getArguments().getString("ee.syrenor.ARG_BUTTON_POS") != null) {
			builder.positiveText(getArguments().getString("ee.syrenor.ARG_BUTTON_POS"));
		}
		if (getArguments().getString("ee.syrenor.ARG_BUTTON_NEG") != null) {
			builder.negativeText(getArguments().getString("ee.syrenor.ARG_BUTTON_NEG"));
		}
		if (getArguments().getString("ee.syrenor.ARG_BUTTON_NEU") != null) {
			builder.neutralText(getArguments().getString("ee.syrenor.ARG_BUTTON_NEU"));
		}

		Bundle extras = getArguments().getBundle("ee.syrenor.ARG_EXTRAS");

		builder.onPositive((dialog, which) -> sendEvent(0, extras == null ? null : new Bundle(extras)));
		builder.onNegative((dialog, which) -> sendEvent(1, extras == null ? null : new Bundle(extras)));
		builder.onNeutral((dialog, which) -> sendEvent(2, extras == null ? null : new Bundle(extras)));

		return builder.build();
	}
}
