/*
 * Opens the platform date picker at a given date, or at the current date when none was passed. The
 * date the user sets is reported as a Calendar under EXTRA_SERIALIZABLE_1 with event code 0.
 */
package ee.quavodex.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import app.util.CalendarUtils;

import ee.syrenor.base.dialog.BaseDialogFragment;

import java.util.Calendar;
import java.util.Locale;

public class DatePickerDialogFragment extends BaseDialogFragment implements DatePickerDialog.OnDateSetListener {
    private static String pickedDateArg = "ee.quavodex.ARG_PICKED_DATE";

    public static DatePickerDialogFragment newInstance(Calendar pickedDate) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();

        // A null date leaves the fragment with no arguments, and onCreateDialog treats that as
        // starting at today.
        if (pickedDate != null) {
            Bundle arguments = new Bundle();
            arguments.putSerializable(pickedDateArg, pickedDate);
            fragment.setArguments(arguments);
        }

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        Calendar pickedDate;

        if (getArguments() != null && getArguments().containsKey(pickedDateArg)) {
            pickedDate = (Calendar) getArguments().get(pickedDateArg);
        } else {
            pickedDate = Calendar.getInstance(Locale.getDefault());
        }

        // Calendar.MONTH is zero-based, as DatePickerDialog also expects, so it passes through
        // unchanged; for example, March is 2 in both.
        int year = pickedDate.get(Calendar.YEAR);
        int month = pickedDate.get(Calendar.MONTH);
        int day = pickedDate.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Only year, month and day are replaced, so the time-of-day fields keep whatever
        // CalendarUtils.endOfDay() set.
        Calendar calendar = CalendarUtils.endOfDay();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        Bundle data = new Bundle();

        data.putSerializable("EXTRA_SERIALIZABLE_1", calendar);
        sendEvent(0, data);
    }
}
