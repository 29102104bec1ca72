/*
 * Shows text that the user can scroll inside the view's own bounds.
 */
package com.hp.eprint.ppl.client.components;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A block of legal text that scrolls when it is longer than its room.
 */
public class DisclaimerView extends TextView {

    public DisclaimerView(Context context) {
        this(context, null);
    }

    public DisclaimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without a movement method, text longer than the view would be cut off with no way to
        // scroll it.
        setMovementMethod(new ScrollingMovementMethod());
    }
}
