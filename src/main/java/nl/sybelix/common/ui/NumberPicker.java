/*
 * Numeric input widget built from a minus button, an editable text field and a plus button, all
 * added as children of this LinearLayout. The Float field value and the text field mirror each
 * other: the buttons and setValue write the text, while getValue and the key listener parse it
 * back and keep the last good number when parsing fails. Changes made through increment,
 * decrement, setValue or a parsed key press are reported to a single RatingBar change listener.
 * Holding a button starts a RepetetiveUpdater chain on the handler that steps every 50 ms until
 * that button sends ACTION_UP.
 */
package nl.sybelix.common.ui;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import nl.sybelix.common.util.MathUtils;

/**
 *
 * Number picker with increment and decrement buttons.<br/>
 * Implements a part of {@link RatingBar}<br/>
 * When changing the value of this widget the onValueChangedListener
 * will be called. (This can be set)
 */
public class NumberPicker extends LinearLayout {

  /**
   * Single listener that reuses the RatingBar callback shape, so receivers get a null RatingBar
   * and the number as its rating.
   */
  private RatingBar.OnRatingBarChangeListener changeListener;
  /**
   * Last accepted number; getValue overwrites it from the text whenever the text parses, so
   * between edits it can lag behind the field.
   */
  public Float value;
  public EditText valueText;
  /**
   * Milliseconds between repeated steps while a button is held, which gives about 20 steps per
   * second.
   */
  private final long REPEAT_DELAY = 50;

  private final int ELEMENT_HEIGHT = 50;
  private final int ELEMENT_WIDTH = 300;

  private final int MINIMUM = 0;
  private final int MAXIMUM = 999999;

  private boolean allowDecimalSeparator = false;

  /**
   * Created on the thread that builds the widget, so the repeat runnables run on that thread's
   * looper.
   */
  private Handler repeatUpdateHandler = new Handler();

  /**
   * Both flags start false; each is set on long click and cleared on ACTION_UP of its own button.
   */
  private boolean autoIncrement = false;
  private boolean autoDecrement = false;

  Button decrement, increment;

  public NumberPicker(Context context, AttributeSet attrs) {
    // Orientation 0 is LinearLayout.HORIZONTAL, so inflated pickers lay out as minus, text, plus
    // in a row.
    this(context, attrs, 0);
  }


  /**
   * Create a new number picker.
   * @param context The current context.
   * @param attrs The attribute set supplied by the xml file.
   * @param orientation {@link LinearLayout#HORIZONTAL} or {@link LinearLayout#VERTICAL}.
   */
  public NumberPicker(Context context, AttributeSet attrs, int orientation) {
    super(context, attrs);


    setOrientation(orientation);

    final float scale = context.getResources().getDisplayMetrics().density;


    LinearLayout.LayoutParams buttonParams;
    // Buttons are 40 dp wide, converted to pixels with the screen density; at density 2.0 that is
    // 80 px.
    buttonParams = new LinearLayout.LayoutParams(
            (int) (40 * scale),
            ViewGroup.LayoutParams.MATCH_PARENT);


    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    // Weight 1 lets the text field take all the width left over after the two fixed-width buttons.
    textParams.weight = 1.0f;

    initDecrementButton(context);
    initValueEditText(context);
    initIncrementButton(context);

    // control orientation
    if(getOrientation() == VERTICAL){
      // In vertical mode plus sits on top and minus at the bottom, and each button fills the full
      // size in both directions.
      LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      addView(increment, params);
      addView(valueText, textParams);
      addView(decrement, params);
    } else {

      addView(decrement, buttonParams);
      addView(valueText, textParams);
      addView(increment, buttonParams);
    }
  }


  private void initDecrementButton(Context context) {
    decrement = new Button(context);
    decrement.setText("-");
    decrement.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        decrement();
      }
    });
    decrement.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // The flag is set before posting, so the first RepetetiveUpdater run sees it and takes a
        // step.
        autoDecrement = true;
        repeatUpdateHandler.post(new RepetetiveUpdater());
        return false;
      }
    });
    decrement.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        // Release only clears the flag; the pending RepetetiveUpdater then finds both flags false
        // and stops rescheduling. Returning false leaves the button's own click and long-click
        // handling in place.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP
                && autoDecrement) {
          autoDecrement = false;
        }
        return false;
      }
    });
  }

  private void initIncrementButton(Context context) {
    increment = new Button(context);
    increment.setText("+");
    increment.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        increment();
      }
    });
    increment.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        autoIncrement = true;
        repeatUpdateHandler.post(new RepetetiveUpdater());
        return false;
      }
    });
    increment.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP
                && autoIncrement) {
          autoIncrement = false;
        }
        return false;
      }
    });
  }

  /**
   * Each run takes one step and posts a fresh instance 50 ms later, but only while a flag is still
   * set; autoIncrement is checked first, so if both flags are set only increments happen.
   */
  class RepetetiveUpdater implements Runnable {
    public void run() {
      if( autoIncrement ){
        increment();
        repeatUpdateHandler.postDelayed( new RepetetiveUpdater(), REPEAT_DELAY );
      } else if( autoDecrement ){
        decrement();
        repeatUpdateHandler.postDelayed( new RepetetiveUpdater(), REPEAT_DELAY );
      }
    }
  }

  private void initValueEditText(Context context) {
    // Starts at 0, so the text field first shows "0.0" from Float.toString.
    value = Float.valueOf(0);


    valueText = new EditText(context);
    valueText.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean isCommitKey = false;
        // Commits when keyCode equals the search or done IME action constant, or on an Enter
        // key-down.
        if (keyCode == EditorInfo.IME_ACTION_SEARCH || keyCode == EditorInfo.IME_ACTION_DONE ||
                (event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
          isCommitKey = true;
        }

        // Kept so that text which does not parse, such as an empty field, leaves value unchanged.
        float old_value = value;
        if (isCommitKey) {
          hideKeyboard();
          // On commit the stored value is applied again through setValue, which clamps it,
          // rewrites the text and notifies the listener as user input.
          setValue(value.floatValue(), true);
        } else {
          try {
            Log.v("KEY", "Parsing new value...");
            // Any other key parses the whole text again and reports the result at once, without
            // the 0 to 999999 range handling that setValue applies.
            value = Float.parseFloat(((EditText) v).getText().toString());
            onValueChanged(value, true);
          } catch (NumberFormatException e) {
            Log.v("KEY", "Invalid new value..." +  ((EditText) v).getText());
            value = old_value;
          }

        }
        return false;
      }
    });
    valueText.setOnFocusChangeListener(new OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {

      }

    });
    // The two gravity flags are distinct bits, so adding them gives the same result as OR-ing
    // them: the text is centered both ways.
    valueText.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
    valueText.setText(value.toString());
    // Decimal input is allowed here whatever allowDecimalSeparator holds; setAllowDecimalSeparator
    // switches to whole numbers when it is false.
    valueText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
  }

  private void onValueChanged(float value, boolean fromUser){
    if(changeListener != null){
      // The RatingBar argument is always null, because no RatingBar exists.
      changeListener.onRatingChanged(null, value, fromUser);
    }
  }

  public void decrement() {
    // Steps only while the stored value is above 1; the base for the -1 comes from getValue, which
    // parses the text again first.
    if (value > 1) {
      value = getValue() - 1;

      Log.v("PAD", "komma: " + allowDecimalSeparator + ", val : " + value);
      if (allowDecimalSeparator) {
        DecimalFormatSymbols otherSymbol = new DecimalFormatSymbols();
        // Up to two fraction digits with no trailing zeros, using the default locale's symbols:
        // 3.5 shows as 3.5 and 4.0 shows as 4.
        DecimalFormat decimalFormat = new DecimalFormat("#.##", otherSymbol);
        valueText.setText(decimalFormat.format(value));
      } else {
        valueText.setText("" + MathUtils.round(value));
      }
      onValueChanged(value, true);
    }
  }

  public boolean getAllowDecimalSeparator() {
    return allowDecimalSeparator;
  }

  public EditText getTextEditor(){
    return valueText;
  }

  public float getValue() {
    // Parses the text field, falls back to the stored value when the text is not a number, and
    // stores the result as a side effect.
    float old_value = value;
    try {
      value = Float.parseFloat(valueText.getText().toString());
    } catch (NumberFormatException e) {
      value = old_value;
    }
    if (!allowDecimalSeparator) {
      // Without decimals the caller sees MathUtils.round of the number, while the field itself
      // keeps the unrounded float.
      return MathUtils.round(value);
    } else {
      return value;
    }

  }

  public void hideKeyboard() {
    InputMethodManager inputManager = (InputMethodManager)
            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    inputManager.hideSoftInputFromWindow(valueText.getWindowToken(), 0);
  }

  public void increment() {
    // Steps only while the stored value is below MAXIMUM - 1, that is 999998; as in decrement, the
    // base for the +1 is the text parsed again.
    if (value < MAXIMUM - 1) {
      value = getValue() + 1;
      if (allowDecimalSeparator) {
        DecimalFormatSymbols otherSymbol = new DecimalFormatSymbols();
        DecimalFormat decimalFormat = new DecimalFormat("#.##", otherSymbol);
        valueText.setText(decimalFormat.format(value));
      } else {
        valueText.setText("" + MathUtils.round(value));
      }
      onValueChanged(value, true);
    }
  }

  public void setAllowDecimalSeparator(boolean allowDecimalSeparator) {
    this.allowDecimalSeparator = allowDecimalSeparator;
    if (valueText != null) {
      // Whole-number mode drops the decimal flag so that the keyboard offers digits only.
      valueText.setRawInputType(this.allowDecimalSeparator ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);
    }
  }

  /**
   * Set listener to when the value changes.
   * @param onValueChangedListener Listener
   */
  public void setOnValueChangedListener(RatingBar.OnRatingBarChangeListener onValueChangedListener){
    changeListener = onValueChangedListener;
  }

  /**
   * Set the current value of this number picker.
   * @param value Value should be between 0 and 999999.
   */
  public void setValue(float value){
    setValue(value, false);
  }

  /**
   * Set the current value of this number picker.
   * @param value Value should be between 0 and 999999.
   */
  public void setValue(float value, boolean fromUser) {
    // Clamps at the top: setValue(1234567) stores and shows 999999.
    if (value > MAXIMUM) {
      value = MAXIMUM;
    }
    if (value >= 0) { // negative values are not applied
      this.value = value;
      // With decimals off the text shows the rounded number, while this.value keeps the exact
      // float.
      valueText.setText(allowDecimalSeparator ? this.value.toString() : "" + MathUtils.round(value));
    }
    // The listener is notified even when a negative value was not applied, and it receives the
    // number as clamped or passed in, for example -3 for setValue(-3).
    onValueChanged(value, fromUser);
  }
}
