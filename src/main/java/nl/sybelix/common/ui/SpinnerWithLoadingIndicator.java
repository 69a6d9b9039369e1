/*
 * Vertical layout that shows a label and an indeterminate horizontal progress bar above a Spinner
 * that starts out GONE. isLoaded reports loaded only once the spinner is VISIBLE, and nothing in
 * this class changes that, so callers switch visibility through getSpinner. The other accessors
 * pass selection and adapter calls on to the inner spinner, and setText replaces the waiting
 * label.
 */
package nl.sybelix.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import nl.sybelix.common.R;

public class SpinnerWithLoadingIndicator extends LinearLayout {
	private ProgressBar loadingIndicator;
	private Spinner spinner;
	private TextView waitingLabel;
  /**
   * Field initializers run after the LinearLayout constructor returns and before createInterface,
   * so getContext is available and the label text is ready when the label is built.
   */
  CharSequence _text = getContext().getString(R.string.loading);
  CharSequence _noConnectionText = getContext().getString(R.string.dialog_no_internet_connection);



  public SpinnerWithLoadingIndicator(Context context){
    this(context, null);
  }

	public SpinnerWithLoadingIndicator(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SpinnerWithLoadingIndicator(Context context, AttributeSet attrs, int defStyle){
    super(context, attrs);
    createInterface(context);
	}

	private void createInterface(Context context) {
    setOrientation(VERTICAL);

    LayoutParams txtParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    txtParams.weight = 1;
    waitingLabel = new TextView(
        context,
        null,
        android.R.attr.spinnerStyle);
    waitingLabel.setLayoutParams(txtParams);

    waitingLabel.setText(_text);
    addView(waitingLabel);


    LayoutParams progressBarParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    progressBarParams.gravity = Gravity.CENTER_VERTICAL;
    loadingIndicator = new ProgressBar(
        context,
        null,
        android.R.attr.progressBarStyleHorizontal);
    // Indeterminate, so the bar animates without any progress values being set.
    loadingIndicator.setIndeterminate(true);
    loadingIndicator.setLayoutParams(progressBarParams);
    addView(loadingIndicator);

    LayoutParams spinnerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);

    spinner = new Spinner(context);
    spinner.setLayoutParams(spinnerParams);
    spinner.setVisibility(View.GONE);
    addView(spinner);
  }

  public SpinnerAdapter getAdapter(){
    return spinner.getAdapter();
  }

  public int getSelectedItemPosition(){
    return spinner.getSelectedItemPosition();
  }

  public Spinner getSpinner() {
    return spinner;
  }

  public CharSequence getText(){return _text;}

  public boolean isLoaded() {
    return spinner.getVisibility() == View.VISIBLE;
  }

  public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener){
    spinner.setOnItemSelectedListener(onItemSelectedListener);
  }

  public void setSelectedItemPosition(int position){
    spinner.setSelection(position);
  }

  public void setText(CharSequence text){
    _text = text;
    // The text is kept even when no label exists yet, and the label is updated only once it has
    // been built.
    if (waitingLabel != null) waitingLabel.setText(text);
  }
}
