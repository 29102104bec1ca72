/*
 * Keeps the native side's open screens as a list in the order they were shown. CoreUI adds and
 * removes entries; any caller can look one up by handle, by screen kind or as the topmost. Every
 * method holds the registry's lock, so lookups never see a half-finished change.
 */
package com.solmetro.gd.ndkproxy.ui;

import com.garrobex.security.mtd.ui.BaseUI;
import com.garrobex.security.mtd.ui.ComponentUI;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens the native side has shown and not closed yet, in the order it showed them. The
 * last one is on top.
 */
public final class UiRegistry {

    private static UiRegistry instance;

    /**
     * Shown order; the same screen added twice appears twice.
     */
    private final List<BaseUI> uis = new ArrayList<BaseUI>();

    private UiRegistry() {
    }

    public static synchronized UiRegistry getInstance() {
        if (instance == null) {
            instance = new UiRegistry();
        }
        return instance;
    }

    /**
     * Package-private, so only code in this package, such as CoreUI, changes the list.
     */
    synchronized void add(BaseUI ui) {
        uis.add(ui);
    }

    synchronized BaseUI remove(long handle) {
        // With several screens sharing a handle, the oldest one is removed; with none, getUi
        // returns null, the list is unchanged and null is returned.
        BaseUI ui = getUi(handle);
        uis.remove(ui);
        return ui;
    }

    /**
     * The latest screen of this kind, or null.
     */
    public synchronized BaseUI get(UiScreen screen) {
        // Searches from the end, so the newest match wins: with screens [A, B, A'] of one kind, A'
        // is returned.
        for (int i = uis.size() - 1; i >= 0; i--) {
            if (uis.get(i).getUiType() == screen) {
                return uis.get(i);
            }
        }
        return null;
    }

    public synchronized BaseUI getUi(long handle) {
        // Searches from the start, so the oldest screen with this handle is found, matching what
        // remove takes out.
        for (BaseUI ui : uis) {
            if (ui.getNativeHandle() == handle) {
                return ui;
            }
        }
        return null;
    }

    public synchronized BaseUI getTop() {
        // An empty list gives null rather than an index error.
        return uis.isEmpty() ? null : uis.get(uis.size() - 1);
    }

    /**
     * The latest screen with a view of its own, or null.
     */
    public synchronized ComponentUI getTopComponent() {
        // Skips screens without a view: with [component X, plain Y] it returns X.
        for (int i = uis.size() - 1; i >= 0; i--) {
            if (uis.get(i) instanceof ComponentUI) {
                return (ComponentUI) uis.get(i);
            }
        }
        return null;
    }
}
