/*
 * Lays out its children vertically over a white box with a light grey border and rounded corners,
 * sized in density-independent units.
 */
package com.hp.eprint.ppl.client.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical group of settings drawn in a box with rounded corners.
 */
public class RoundedView extends LinearLayout {

    public RoundedView(Context context) {
        this(context, null);
    }

    public RoundedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Scales the border to 1dp and the radius to 8dp: at density 2 that is 2 px and 16 px. The
        // cast truncates the border width to whole pixels.
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable box = new GradientDrawable();
        box.setColor(Color.WHITE);
        box.setStroke((int) density, Color.LTGRAY);
        box.setCornerRadius(8 * density);
        setBackground(box);
    }
}
