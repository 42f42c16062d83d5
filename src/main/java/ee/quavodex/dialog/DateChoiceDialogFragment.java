/*
 * Shows a single-choice list of dates, each labelled as a relative day, and sends the tapped date
 * back through sendEvent with code 0. newInstance stores the preselected date and the candidate
 * list in the arguments. onCreateDialog reads both, builds the labels in list order and finds the
 * preselected position by same-day comparison. List index is therefore the only link between the
 * label shown and the Calendar sent back.
 */
package ee.quavodex.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import app.util.CalendarUtils;

import ee.syrenor.base.dialog.BaseDialogFragment;
import ee.quavodex.R;

import java.util.ArrayList;
import java.util.Calendar;

public class DateChoiceDialogFragment extends BaseDialogFragment {
	private Calendar getSelectedDate() {
		return (Calendar) getArguments().getSerializable("ee.quavodex.ARG_SELECTION");
	}

	@SuppressWarnings("unchecked")
	private ArrayList<Calendar> getSelections() {
		return (ArrayList<Calendar>) getArguments().getSerializable("ee.quavodex.ARG_SELECTIONS");
	}

	/**
	 * The index is the position in the shown list, which matches the arguments list because the
	 * labels were built in the same order. The chosen Calendar goes out under
	 * EXTRA_SERIALIZABLE_1, and returning true lets the radio selection take effect.
	 */
	private boolean onItemSelected(MaterialDialog dialog, View itemView, int index, CharSequence item) {
		Bundle data = new Bundle();
		data.putSerializable("EXTRA_SERIALIZABLE_1", getSelections().get(index));

		sendEvent(0, data);

		return true;
	}

	public static DateChoiceDialogFragment newInstance(Calendar selectedEvent, ArrayList<Calendar> selections) {
		DateChoiceDialogFragment fragment = new DateChoiceDialogFragment();

		Bundle args = new Bundle();
		args.putSerializable("ee.quavodex.ARG_SELECTION", selectedEvent);
		args.putSerializable("ee.quavodex.ARG_SELECTIONS", selections);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ArrayList<Calendar> selections = getSelections();
		String[] choices = new String[selections.size()];

		for (int i = 0; i < selections.size(); i++) {
			choices[i] = getModelAccess().getDateFormats().formatRelativeDay(
				requireActivity(),
				selections.get(i),
				requireActivity().getString(R.string.text_today_2),
				requireActivity().getString(R.string.text_tomorrow_2)
			);
		}

		// Stays -1 when no date was preselected or no candidate falls on the same day, and then
		// every item starts unchecked. Time of day is ignored, so a selection at 18:00 still
		// matches a candidate at 00:00 of that day.
		int selectedIndex = -1;
		Calendar selectedChoice = getSelectedDate();

		if (selectedChoice != null) {
			for (int i = 0; i < selections.size(); i++) {
				if (CalendarUtils.isSameDay(selectedChoice, selections.get(i))) {
					selectedIndex = i;
					break;
				}
			}
		}

		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

		builder.title(R.string.title_filter_dialog);
		builder.titleColorRes(R.color.selectable_3);
		builder.contentColorRes(R.color.selectable_4);
		builder.items(choices);
		builder.itemsCallbackSingleChoice(selectedIndex, (dialog, view, index, choice) -> onItemSelected(dialog, view, index, choice));

		return builder.build();
	}
}
