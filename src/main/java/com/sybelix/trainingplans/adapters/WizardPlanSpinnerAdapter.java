/*
 * Backs a spinner with a fixed array of strings, one row per value. The closed spinner uses the
 * wizard_shared_spinner layout, and the open dropdown list uses the shared_spinner_dropdown
 * layout. Both views are inflated anew on every call, and convertview is not reused.
 */
package com.sybelix.trainingplans.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybelix.trainingplans.R;

/**
 * Adapter to populate a custom layout for spinners
 */
public class WizardPlanSpinnerAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Held by reference. getCount, getItem and both view methods index straight into this array.
     */
    private final String[] mValues;

    public WizardPlanSpinnerAdapter(Context context, String[] values, int[] ids) {
        mContext = context;
        mValues = values;
    }

    @Override
    public int getCount() {
        return mValues.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the string itself, and getItemId uses the position as the id.
        return mValues[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Return a view
     */
    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(R.layout.wizard_shared_spinner, null);
        // The text goes into the TextView found by id inside the inflated layout.
        TextView textView = (TextView) contentView.findViewById(R.id.wizard_shared_spinner_textview);
        textView.setText(mValues[position]);

        return contentView;
    }

    /**
     * Return a dropdown view
     */
    @Override
    public View getDropDownView(int position, View convertview, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The cast needs the dropdown layout's root to be a TextView; any other root type throws
        // ClassCastException.
        TextView textView = (TextView) inflater.inflate(R.layout.shared_spinner_dropdown, null);
        textView.setText(mValues[position]);

        return textView;
    }
}
