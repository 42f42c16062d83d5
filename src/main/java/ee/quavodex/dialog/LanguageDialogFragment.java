/*
 * Lists the app languages as a single-choice dialog with the language stored in AppPreferences
 * checked. The code of the tapped language is sent under EXTRA_STRING_1 with event code 0.
 */
package ee.quavodex.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import ee.syrenor.base.dialog.BaseDialogFragment;
import ee.quavodex.R;
import ee.quavodex.util.AppPreferences;
import ee.quavodex.util.LocaleHelper;

public class LanguageDialogFragment extends BaseDialogFragment {
	/**
	 * The tapped index is looked up in languageCodes, so the names and codes arrays from
	 * LocaleHelper must line up position by position.
	 */
	private boolean onLanguageSelected(String[] languageCodes, MaterialDialog dialog, View itemView, int index, CharSequence language) {
		Bundle data = new Bundle();
		data.putString("EXTRA_STRING_1", languageCodes[index]);
		sendEvent(0, data);

		return true;
	}

	public static LanguageDialogFragment newInstance() {
		return new LanguageDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] languages = LocaleHelper.getLanguageNames();
		String[] languageCodes = LocaleHelper.getLanguageCodes();
		// Stays -1, leaving nothing checked, when no language is stored (the preference read
		// defaults to null) or when the stored code is not in the list.
		int currentLanguage = -1;
		String code = AppPreferences.getLanguage(getActivity(), null);

		for (int i = 0; i < languageCodes.length; i++) {
			if (TextUtils.equals(languageCodes[i], code)) {
				currentLanguage = i;
				break;
			}
		}

		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

		builder.title(R.string.text_choose_language);
		builder.titleColorRes(R.color.selectable_3);
		builder.contentColorRes(R.color.selectable_4);
		builder.items(languages);
		builder.itemsCallbackSingleChoice(currentLanguage, (dialog, view, which, text) -> onLanguageSelected(languageCodes, dialog, view, which, text));

		return builder.build();
	}
}
