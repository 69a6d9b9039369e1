// Stand-in for com.github.mikephil.charting.components.Description (MPAndroidChart): a text the
// chart draws in its bottom right corner.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String mText = "";

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
