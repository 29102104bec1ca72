/*
 * An EditText that gets the SDK's keyboard options as it is made from a layout.
 */
package com.solmetro.input.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field of the SDK's screens, with the keyboard options the SDK sets (ImeOptionsHelper).
 */
public class GDEditText extends EditText {

    public GDEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the super constructor has applied the layout attributes.
        ImeOptionsHelper.getInstance().applyImeOptions(this);
    }
}
