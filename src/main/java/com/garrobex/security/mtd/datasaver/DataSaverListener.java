package com.garrobex.security.mtd.datasaver;

/**
 * Interface should be implemented by every class which is
 * interested in receiving data saver related events.
 */
public interface DataSaverListener {
    /**
     * Invoked by a Data Saver Controller when data saver enforced
     * event is sent.
     *
     * @param enforced indicates if data saver has to be enforced or not.
     */
    void onDataSaverEnforcedEvent(boolean enforced);
}
