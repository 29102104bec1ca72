/*
 * Wraps an Android MotionEvent and passes every call straight to it, so gesture code reads touch
 * positions through this one type.
 */
package com.hp.eprint.ppl.client.util;

import android.view.MotionEvent;

/**
 * A touch event, with the pointer-indexed coordinates that multi-touch gestures read.
 */
public class WrapMotionEvent {

    protected final MotionEvent event;

    protected WrapMotionEvent(MotionEvent event) {
        this.event = event;
    }

    public static WrapMotionEvent wrap(MotionEvent event) {
        return new WrapMotionEvent(event);
    }

    public int getAction() {
        return event.getAction();
    }

    public float getX() {
        return event.getX();
    }

    public float getY() {
        return event.getY();
    }

    /**
     * pointerIndex runs from 0 to the event's pointer count minus one; the index-free getX and
     * getY give pointer 0's position.
     */
    public float getX(int pointerIndex) {
        return event.getX(pointerIndex);
    }

    public float getY(int pointerIndex) {
        return event.getY(pointerIndex);
    }
}
