package com.garrobex.security.mtd.datasaver;

/**
 * Wrapper class used by API to provide default implementation of
 * Data Saver functionalities.
 */
public final class DataSaverControllerWrapper implements DataSaverController {
    private DataSaverController delegate;

    public DataSaverControllerWrapper() {
        // Each wrapper creates and owns its own delegate instance, and every call is forwarded to
        // it.
        delegate = new DataSaverControllerImpl();
    }

    @Override
    public void setDataSaverEnforced(boolean enforced) {
        delegate.setDataSaverEnforced(enforced);
    }

    @Override
    public void addListener(DataSaverListener dataSaverListener) {
        delegate.addListener(dataSaverListener);
    }
}
