/*
 * Decides whether to use an inverted theme by comparing how dark two brand colours look, and
 * applies a matching style to the host activity. needInvertedTheme is false outside the Boston
 * customization. Otherwise it is true when the brand contrast colour is darker than the dark brand
 * background. setCorrectTheme then picks an inverted style by activity type. Android applies
 * setTheme only to views inflated afterwards, so the call belongs before the activity sets its
 * content view.
 */
package com.dornevik.eventapp.customizations;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.dornevik.eventapp.activities.BaseActivity;
import com.dornevik.eventapp.activities.BrowserActivity;
import com.dornevik.eventapp.activities.MainActivity;
import com.dornevik.eventapp.customizations.boston.Boston;
import com.dornevik.eventapp.livetracking.elite.view.EliteOverviewActivity;
import com.dornevik.eventapp.multi.MultiEventActivity;
import com.dornevik.eventapp.onboarding.OnboardingActivity;
import com.dornevik.eventapp.scorerun.R;
import com.dornevik.eventapp.selfies.SelfieActivity;

public class ThemeSwitch {
    /**
     * Darkness is one minus the weighted luma over 255. White gives 0, black gives 1, and pure red
     * (255,0,0) gives 1 - 0.299 = 0.701.
     */
    private static double getDarkness(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color))/ 255;
        return darkness;
    }

    public static boolean needInvertedTheme(Context context) {
        if (!Boston.INSTANCE.isBoston()) {
            return false;
        }
        boolean inverted = false;
        int backgroundColor = ContextCompat.getColor(context, R.color.brand_background_dark);
        int contrastColor = ContextCompat.getColor(context, nl.sybelix.common.R.color.brand_contrast_main);
        double backgroundDarkness = getDarkness(backgroundColor);
        double contrastDarkness = getDarkness(contrastColor);

        if (contrastDarkness > backgroundDarkness) {
            inverted = true;
        }
        return inverted;
    }

    public static void setCorrectTheme(BaseActivity hostActivity) {
        if (!needInvertedTheme(hostActivity)) {
            return;
        }
        int theme = -1;
        if (hostActivity instanceof MainActivity
                || hostActivity instanceof OnboardingActivity
                || hostActivity instanceof EliteOverviewActivity
                || hostActivity instanceof BrowserActivity
                || hostActivity instanceof SelfieActivity) {
            theme = Boston.INSTANCE.isBoston()? R.style.mmtThemeNoActionBar_Inverted_Boston : R.style.mmtThemeNoActionBar_Inverted;
        } else if (hostActivity instanceof MultiEventActivity) {
            theme = Boston.INSTANCE.isBoston()? R.style.mmtTheme_Inverted_Boston : R.style.mmtTheme_Inverted;
        } else {
            // Activities not in either list return here and keep their default theme.
            return;
        }

        hostActivity.setTheme(theme);
    }
}
