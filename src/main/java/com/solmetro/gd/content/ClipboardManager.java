/*
 * Exposes clipboard and drag-and-drop operations through one shared object that forwards each call
 * unchanged to the ClipboardManagerImpl singleton. The instance is created lazily on the first
 * getInstance call.
 */
package com.solmetro.gd.content;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.view.DragEvent;
import android.view.View;

import com.solmetro.gd.content_Impl.ClipboardManagerImpl;

public class ClipboardManager {

    /**
     * Evaluates to 102,400 (100 times 1024).
     */
    public static final int CLIPDATA_TEXT_SIZE_LIMIT = 100 * 1024;

    private static ClipboardManager instance;

    /**
     * Resolved once, at construction, and reused by every forwarding method below.
     */
    private final ClipboardManagerImpl delegate = ClipboardManagerImpl.getInstance();


    /**
     * Private so that getInstance is the only way to obtain an object.
     */
    private ClipboardManager() {
    }


    /**
     * The context argument is not read, and every call after the first returns the same object.
     */
    public static ClipboardManager getInstance(Context context) {
        if (instance == null) instance = new ClipboardManager();
        return instance;
    }

    public void addPrimaryClipChangedListener(android.content.ClipboardManager.OnPrimaryClipChangedListener listener) {
        delegate.addPrimaryClipChangedListener(listener);
    }

    public void removePrimaryClipChangedListener(android.content.ClipboardManager.OnPrimaryClipChangedListener listener) {
        delegate.removePrimaryClipChangedListener(listener);
    }

    public ClipData getPrimaryClip() {
        return delegate.getPrimaryClip();
    }

    public ClipDescription getPrimaryClipDescription() {
        return delegate.getPrimaryClipDescription();
    }

    public boolean hasPrimaryClip() {
        return delegate.hasPrimaryClip();
    }

    public void setPrimaryClip(ClipData clip) {
        delegate.setPrimaryClip(clip);
    }

    public void startDragAndDrop(ClipData data, View view) {
        delegate.startDragAndDrop(data, view);
    }

    /**
     * The overloads differ only in how many arguments they pass through, and the delegate decides
     * the defaults for any that are left out.
     */
    public void startDragAndDrop(ClipData data, View view, View.DragShadowBuilder shadowBuilder, Object localState) {
        delegate.startDragAndDrop(data, view, shadowBuilder, localState);
    }

    public void startDragAndDrop(ClipData data, View view, View.DragShadowBuilder shadowBuilder, Object localState, int flags) {
        delegate.startDragAndDrop(data, view, shadowBuilder, localState, flags);
    }

    public ClipData getClipData(DragEvent event) {
        return delegate.getClipData(event);
    }
}
