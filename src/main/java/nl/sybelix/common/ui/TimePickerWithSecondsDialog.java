/*
 * Dialog fragment that wraps a TimeWithSecondsPicker inflated from a layout. newInstance stores
 * the starting length in seconds in the fragment arguments and keeps the watcher in a field.
 * onCreateDialog then finds the picker, attaches the watcher as its change listener and sets the
 * duration from the arguments. The OK button only dismisses the dialog, so changes reach the
 * caller through the watcher alone.
 */
package nl.sybelix.common.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import nl.sybelix.common.R;

public class TimePickerWithSecondsDialog extends DialogFragment {
  private TimeWithSecondsPicker.TimeWatcher mTimeWatcher;
  private TimeWithSecondsPicker mTimePicker;

  public static TimePickerWithSecondsDialog newInstance(TimeWithSecondsPicker.TimeWatcher timeWatcher, int lengthInSeconds) {

    TimePickerWithSecondsDialog f = new TimePickerWithSecondsDialog();
    f.setWatcher(timeWatcher);

    Bundle args = new Bundle();
    args.putInt("KEY_TIME_IN_S", lengthInSeconds);
    f.setArguments(args);
    return f;
  }

  /**
   * Null until onCreateDialog has run.
   */
  public TimeWithSecondsPicker getTimePicker() {
    return mTimePicker;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View view = getActivity().getLayoutInflater().inflate(R.layout.time_with_seconds_picker_dialog, null);
    mTimePicker = ((TimeWithSecondsPicker) view.findViewById(R.id.time_with_seconds_picker));
    mTimePicker.setTimeChangedListener(mTimeWatcher);
    mTimePicker.setDuurInSecondes(getArguments().getInt("KEY_TIME_IN_S"));

    return new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.choose_time)).setView(view).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
      }
    }).create();
  }

  /**
   * Takes effect only if called before onCreateDialog, which is where the watcher is handed to the
   * picker.
   */
  public void setWatcher(TimeWithSecondsPicker.TimeWatcher mTimeWatcher) {
    this.mTimeWatcher = mTimeWatcher;
  }

}
