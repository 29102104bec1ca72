/*
 * Sends a data saver on/off flag to every added listener. Adding and notifying share one lock, so
 * an add from another thread waits until the current pass ends.
 */
package com.garrobex.security.mtd.datasaver;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners each data saver event, in the order they were added.
 */
final class DataSaverControllerImpl implements DataSaverController {
    /**
     * Duplicates are allowed; a listener added twice is called twice for each event.
     */
    private final List<DataSaverListener> listeners = new ArrayList<>();

    @Override
    public synchronized void setDataSaverEnforced(boolean enforced) {
        for (DataSaverListener listener : listeners) {
            listener.onDataSaverEnforcedEvent(enforced);
        }
    }

    @Override
    public synchronized void addListener(DataSaverListener dataSaverListener) {
        listeners.add(dataSaverListener);
    }
}
