/*
 * Scales each page's poiImage by how close the page is to the centre of the pager.
 */
package com.dornevik.eventapp.ui.controls;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dornevik.eventapp.scorerun.R;

public class ScalePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {

        ImageView poiImage = (ImageView) view.findViewById(R.id.poiImage);

        // A position of 0 gives 1, ±0.5 gives 0.5 and ±1 gives 0; further out the scale grows
        // again, so ±2 gives 1.
        float scale = Math.abs(Math.abs(position) - 1);

        poiImage.setScaleX(scale);
        poiImage.setScaleY(scale);



    }
}
