/*
 * Routes the content API's clipboard and drag-and-drop calls to the platform. Clipboard operations
 * go to the system ClipboardManager of the context that AppContextProvider holds, and drag and
 * drop goes to the view itself. The shorter startDragAndDrop overloads fill in defaults and funnel
 * into the five-argument one.
 */
package com.solmetro.gd.content_Impl;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.DragEvent;
import android.view.View;

import com.garrobex.security.mtd.context.AppContextProvider;

/**
 * The clipboard and drag and drop of GD's content API, over the device's clipboard.
 */
public final class ClipboardManagerImpl {
    private static ClipboardManagerImpl instance;

    /**
     * Created lazily under the class lock; the object keeps no state, since every call looks the
     * clipboard up again.
     */
    public static synchronized ClipboardManagerImpl getInstance() {
        if (instance == null) {
            instance = new ClipboardManagerImpl();
        }
        return instance;
    }

    private ClipboardManagerImpl() {
    }

    /**
     * Looked up on each call rather than cached, so it follows whatever context AppContextProvider
     * holds at that moment.
     */
    private static ClipboardManager clipboard() {
        return (ClipboardManager) AppContextProvider.getInstance().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public void addPrimaryClipChangedListener(ClipboardManager.OnPrimaryClipChangedListener listener) {
        clipboard().addPrimaryClipChangedListener(listener);
    }

    public void removePrimaryClipChangedListener(ClipboardManager.OnPrimaryClipChangedListener listener) {
        clipboard().removePrimaryClipChangedListener(listener);
    }

    public ClipData getPrimaryClip() {
        return clipboard().getPrimaryClip();
    }

    public ClipDescription getPrimaryClipDescription() {
        return clipboard().getPrimaryClipDescription();
    }

    public boolean hasPrimaryClip() {
        return clipboard().hasPrimaryClip();
    }

    public void setPrimaryClip(ClipData clip) {
        clipboard().setPrimaryClip(clip);
    }

    public void startDragAndDrop(ClipData data, View view) {
        // Defaults: a shadow drawn from the view itself, no local state and flags 0.
        startDragAndDrop(data, view, new View.DragShadowBuilder(view), null, 0);
    }

    public void startDragAndDrop(ClipData data, View view, View.DragShadowBuilder shadowBuilder, Object localState) {
        startDragAndDrop(data, view, shadowBuilder, localState, 0);
    }

    public void startDragAndDrop(ClipData data, View view, View.DragShadowBuilder shadowBuilder, Object localState, int flags) {
        // The boolean that View.startDragAndDrop returns is dropped, so a caller cannot tell
        // whether the drag started.
        view.startDragAndDrop(data, shadowBuilder, localState, flags);
    }

    public ClipData getClipData(DragEvent event) {
        // The platform fills in clip data only for ACTION_DROP events; other events give null.
        return event.getClipData();
    }
}
