package com.garrobex.security.mtd.datasaver;

/**
 *
 * Interface used by API's to notify regarding event related to
 * Data saver.
 *
 */
public interface DataSaverController {
    /**
     * Called by API to notify Data Saver controller regarding
     * the event related to Data Saver
     * @param enforced indicates if data saver has to be enforced
     *                 either true or false.
     */
    void setDataSaverEnforced(boolean enforced);

    /**
     * Used by Data Saver Listeners who would like to get notified
     * on Data Saver events.
     * @param dataSaverListener which is implementing DataSaverListener
     *                          interface and which will be notified
     *                          on every Data saver event.
     */
    void addListener(DataSaverListener dataSaverListener);
}
