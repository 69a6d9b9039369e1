/*
 * Dialog for picking a date with separate day, month and year wheels, starting at the date given
 * to newInstance or at 1 January 1980. Each wheel's listener rebuilds the date from its parts and
 * clamps the day to the length of the new month, then reconfigures the day wheel so its range
 * fits. The date survives recreation through the saved instance state; OK passes it to the
 * listener, and cancel just dismisses.
 */
package com.dornevik.eventapp.bibclaim;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;

import com.dornevik.eventapp.scorerun.R;

import java.text.DateFormatSymbols;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class DatePickerFragment extends DialogFragment {
    private static final String KEY_SELECTED_DATE = "selectedDate";
    private DatePickerListener mListener;
    /**
     * Default when no date is given: 1 January 1980.
     */
    private LocalDate selectedDate = new LocalDate().withMonthOfYear(1).withDayOfMonth(1).withYear(1980);
    private View datePickerView;

    /**
     * Kept empty so the framework can recreate the dialog; newInstance supplies the date and the
     * listener.
     */
    public DatePickerFragment() {
    }

    /**
     * Sets the range and value, blocks keyboard editing of the wheel and stops it wrapping past
     * either end.
     */
    private void configurePicker(NumberPicker picker, int minValue, int maxValue, int selectedValue, NumberPicker.OnValueChangeListener listener) {
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(selectedValue);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(listener);
    }

    public static DatePickerFragment newInstance(LocalDate date, DatePickerListener listener) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setDate(date);
        fragment.setListener(listener);

        return fragment;
    }

    private void setDate(LocalDate date) {
        selectedDate = date;
    }

    /**
     * Reads datePickerView, so setupUI must assign it first; the range follows the selected month,
     * for example 1 to 29 for February 1980.
     */
    private void setDayPicker() {
        NumberPicker dayPicker = (NumberPicker) datePickerView.findViewById(R.id.day_picker);

        // A day change rebuilds the date from today's date with the selected year and month set,
        // then the new day.
        configurePicker(dayPicker, selectedDate.dayOfMonth().getMinimumValue(), selectedDate.dayOfMonth().getMaximumValue(), selectedDate.getDayOfMonth(), (picker, oldVal, newVal) ->
                selectedDate = new LocalDate()
                        .withYear(selectedDate.getYear())
                        .withMonthOfYear(selectedDate.getMonthOfYear())
                        .withDayOfMonth(newVal));
    }

    private void setPickerDataSource(View view) {
        setDayPicker();

        final NumberPicker monthPicker = (NumberPicker) view.findViewById(R.id.month_picker);
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] monthNames = dfs.getShortMonths();
        monthPicker.setDisplayedValues(monthNames);

        // The month wheel runs from 1 to 12 and shows the locale's short month names.
        configurePicker(monthPicker, 1, 12, selectedDate.monthOfYear().get(), (picker, oldVal, newVal) -> {
            int currentDay = selectedDate.getDayOfMonth();

//            Check if current day with new month is smaller. If so, set the value to the highest day number.
            int maxDays = new LocalDate().withYear(selectedDate.getYear()).withMonthOfYear(newVal).dayOfMonth().getMaximumValue();

            // Example: 31 March 1981 moved to February gives maxDays 28, so the date becomes 28
            // February 1981.
            if (currentDay >= maxDays) {
                selectedDate = new LocalDate()
                        .withYear(selectedDate.getYear())
                        .withMonthOfYear(newVal)
                        .withDayOfMonth(maxDays);
            } else {
                selectedDate = new LocalDate()
                        .withYear(selectedDate.getYear())
                        .withMonthOfYear(newVal)
                        .withDayOfMonth(currentDay);
            }

            // Refreshes the day wheel so its maximum matches the new month.
            setDayPicker();
        });

        NumberPicker yearPicker = (NumberPicker) view.findViewById(R.id.year_picker);
        // Years run from 1900 to the current year; for example, 29 February 1980 moved to 1981
        // becomes 28 February 1981.
        configurePicker(yearPicker, 1900, DateTime.now().getYear(), selectedDate.getYear(), (picker, oldVal, newVal) -> {
            // Clamp the day for months that are shorter in the new year (29 February)
            int maxDays = new LocalDate().withYear(newVal).withMonthOfYear(selectedDate.getMonthOfYear()).dayOfMonth().getMaximumValue();
            selectedDate = new LocalDate()
                    .withYear(newVal)
                    .withMonthOfYear(selectedDate.getMonthOfYear())
                    .withDayOfMonth(Math.min(selectedDate.getDayOfMonth(), maxDays));

            setDayPicker();
            monthPicker.setWrapSelectorWheel(false);
            monthPicker.requestLayout();
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Restores the date saved by onSaveInstanceState when the dialog is recreated.
        if (savedInstanceState != null && savedInstanceState.getSerializable(KEY_SELECTED_DATE) != null) {
            selectedDate = (LocalDate) savedInstanceState.getSerializable(KEY_SELECTED_DATE);
        }

        // Must run before the builder, which needs datePickerView.
        setupUI();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog_Animated_theme);
        builder.setView(datePickerView)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                    // After recreation by the framework no listener is set, since only the date is
                    // saved, so OK then only closes the dialog.
                    if (mListener != null) {
                        mListener.onDateSelected(selectedDate);
                    }

                    dismiss();
                })
                .setNegativeButton(nl.sybelix.common.R.string.cancel, (dialogInterface, i) -> dismiss());

        return builder.create();
    }

    private void setupUI() {
        datePickerView = getActivity().getLayoutInflater().inflate(R.layout.fragment_date_picker, null);
        setPickerDataSource(datePickerView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // LocalDate is Serializable, so it goes into the bundle as it is.
        outState.putSerializable(KEY_SELECTED_DATE, selectedDate);
    }

    public void setListener(DatePickerListener listener) {
        mListener = listener;
    }

    public interface DatePickerListener {
        void onDateSelected(LocalDate selectedDate);
    }
}
