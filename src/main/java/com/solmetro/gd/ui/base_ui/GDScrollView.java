/*
 * ScrollView with no fading edge or scrollbar that neither scrolls by touch nor handles arrow
 * keys. Its touch listener consumes every event before the view's own touch handling runs.
 */
package com.solmetro.gd.ui.base_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class GDScrollView extends ScrollView{
    public GDScrollView(Context context) {
        super(context);
        disableScrollEffects();
    }

    public GDScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableScrollEffects();
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Not intercepting the down event lets children receive taps; later events in the
                // gesture still go through normal interception.
                return false;
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // ignore arrow keys
                return false;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    private void disableScrollEffects() {
        setVerticalFadingEdgeEnabled(false);
        setVerticalScrollBarEnabled(false);
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                return true;
            }
        });
    }
}
