/*
 * Shows a message dialog with a title, an optional checkbox and up to three buttons whose labels
 * the caller supplies. newInstance packs all texts and a caller bundle into the arguments, and
 * onCreateDialog builds the dialog from them. Each button sends a copy of that bundle plus the
 * checkbox state under EXTRA_BOOLEAN_1: code 0 for positive, 1 for negative and 2 for neutral.
 */
package ee.quavodex.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ee.syrenor.base.dialog.BaseDialogFragment;
import ee.quavodex.R;

public class MessageWithCheckboxDialogFragment extends BaseDialogFragment {
	/**
	 * Assigned in onCreateDialog and read again when a button is clicked.
	 */
	private CheckBox checkBox;

	public static MessageWithCheckboxDialogFragment newInstance(
		String title,
		String message,
		String checkboxMessage,
		String positiveText,
		String negativeText,
		String neutralText,
		Bundle extras
	) {
		Bundle args = new Bundle();

		args.putString("ee.quavodex.ARG_TITLE", title);
		args.putString("ee.quavodex.ARG_MESSAGE", message);
		args.putString("ee.quavodex.ARG_CHECKBOX_MESSAGE", checkboxMessage);
		args.putString("ee.quavodex.ARG_BUTTON_POS", positiveText);
		args.putString("ee.quavodex.ARG_BUTTON_NEG", negativeText);
		args.putString("ee.quavodex.ARG_BUTTON_NEU", neutralText);
		args.putBundle("ee.quavodex.ARG_EXTRAS", extras);

		MessageWithCheckboxDialogFragment fragment = new MessageWithCheckboxDialogFragment();

		fragment.setArguments(args);

		return fragment;
	}

	private Bundle getExtras() {
		return getArguments().getBundle("ee.quavodex.ARG_EXTRAS");
	}

	private boolean isCheckBoxChecked() {
		// The null check covers a click that arrives before onCreateDialog has assigned the field,
		// and then the result is false.
		return checkBox != null && checkBox.isChecked();
	}

	private void onPositiveClick(Bundle extras, MaterialDialog dialog, DialogAction which) {
		extras.putBoolean("EXTRA_BOOLEAN_1", isCheckBoxChecked());
		sendEvent(0, extras);
	}

	private void onNegativeClick(Bundle extras, MaterialDialog dialog, DialogAction which) {
		extras.putBoolean("EXTRA_BOOLEAN_1", isCheckBoxChecked());
		sendEvent(1, extras);
	}

	private void onNeutralClick(Bundle extras, MaterialDialog dialog, DialogAction which) {
		extras.putBoolean("EXTRA_BOOLEAN_1", isCheckBoxChecked());
		sendEvent(2, extras);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

		builder.title((getArguments().getString("ee.quavodex.ARG_TITLE")));

		// A button appears only when its text is non-null, so passing null for neutralText, for
		// example, gives a two-button dialog.
		if (getArguments().getString("ee.quavodex.ARG_BUTTON_POS") != null) {
			builder.positiveText(getArguments().getString("ee.quavodex.ARG_BUTTON_POS"));
		}
		if (getArguments().getString("ee.quavodex.ARG_BUTTON_NEG") != null) {
			builder.negativeText(getArguments().getString("ee.quavodex.ARG_BUTTON_NEG"));
		}
		if (getArguments().getString("ee.quavodex.ARG_BUTTON_NEU") != null) {
			builder.neutralText(getArguments().getString("ee.quavodex.ARG_BUTTON_NEU"));
		}

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.message_dialog_with_checkbox_layout, null);
		builder.customView(view, true);
		((TextView) view.findViewById(R.id.text_message_dialog_with_checkbox)).setText(getArguments().getString("ee.quavodex.ARG_MESSAGE"));

		checkBox = (CheckBox) view.findViewById(R.id.checkbox_message_dialog_with_checkbox);
		// The box is cleared only on first creation; when state is being restored it is not reset
		// here.
		if (savedInstanceState == null) {
			checkBox.setChecked(false);
		}

		String checkBoxMessage = getArguments().getString("ee.quavodex.ARG_CHECKBOX_MESSAGE");
		// With a null or empty checkbox message the box is hidden, but EXTRA_BOOLEAN_1 is still
		// sent with the box's checked state, which is false on first creation.
		if (!TextUtils.isEmpty(checkBoxMessage)) {
			checkBox.setText(checkBoxMessage);
			checkBox.setVisibility(View.VISIBLE);
		} else {
			checkBox.setVisibility(View.GONE);
		}

		// The checkbox state is added when a button is clicked
		Bundle extras = getExtras() != null ? new Bundle(getExtras()) : new Bundle();

		// All three handlers share one copied bundle, so writing EXTRA_BOOLEAN_1 never touches the
		// stored arguments, and a later click overwrites the value written by an earlier one.
		builder.onPositive((dialog, which) -> onPositiveClick(extras, dialog, which));
		builder.onNegative((dialog, which) -> onNegativeClick(extras, dialog, which));
		builder.onNeutral((dialog, which) -> onNeutralClick(extras, dialog, which));

		return builder.build();
	}
}
