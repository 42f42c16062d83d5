/*
 * Asks the user to log in, with three buttons that each send a different event code. Log in sends
 * 0 and proceed without benefits sends 1, both carrying the bundle given to newInstance as it is.
 * Cancel sends 3 with no data.
 */
package ee.quavodex.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ee.syrenor.base.dialog.BaseDialogFragment;
import ee.quavodex.R;

public class LoginPromptDialogFragment extends BaseDialogFragment {
	private void onPositiveClick(MaterialDialog dialog, DialogAction which) {
		sendEvent(0, getArguments());
	}

	private void onNegativeClick(MaterialDialog dialog, DialogAction which) {
		sendEvent(1, getArguments());
	}

	private void onNeutralClick(MaterialDialog dialog, DialogAction which) {
		sendEvent(3);
	}

	public static LoginPromptDialogFragment newInstance(Bundle arguments) {
		LoginPromptDialogFragment fragment = new LoginPromptDialogFragment();

		// With a null bundle no arguments are set, so the positive and negative events then carry
		// a null bundle.
		if (arguments != null) {
			fragment.setArguments(arguments);
		}

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

		builder.content(R.string.text_login_to_enable_member_benefits);
		builder.positiveText(R.string.text_log_in);
		builder.negativeText(R.string.text_proceed_without_benefits);
		builder.neutralText(R.string.btn_cancel);

		builder.onPositive((dialog, which) -> onPositiveClick(dialog, which));
		builder.onNegative((dialog, which) -> onNegativeClick(dialog, which));
		builder.onNeutral((dialog, which) -> onNeutralClick(dialog, which));

		return builder.build();
	}
}
