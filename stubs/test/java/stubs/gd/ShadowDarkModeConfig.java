/*
 * Hands the engine's native calls to MtdEngine and GDContainer; init does nothing.
 */
package stubs.gd;

import com.garrobex.security.mtd.ScanTypes;
import com.garrobex.security.mtd.config.ThreatDefenseConfig;
import com.solmetro.gd.ndkproxy.util.DarkModeConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;

/**
 * Stand-in for the threat-defence engine's natives (the GD native library): answers from MtdEngine.
 */
@Implements(DarkModeConfig.class)
public class ShadowDarkModeConfig {

    @Implementation
    protected void init() {
    }

    @Implementation
    protected void scanFile(final String path) {
        MtdEngine.scan(path);
    }

    @Implementation
    protected void scanFiles(final String[] paths, final boolean recursive) {
        // The recursive flag is dropped; MtdEngine gets only the paths.
        MtdEngine.scanAll(paths);
    }

    @Implementation
    protected void packageUninstalled(final String packageName) {
        MtdEngine.uninstall(packageName);
    }

    @Implementation
    protected void injectDataFloat(final long timestamp, final String key, final float value) {
        // The timestamp is dropped in all four inject methods.
        MtdEngine.inject(key, value);
    }

    @Implementation
    protected void injectDataString(final long timestamp, final String key, final String value) {
        MtdEngine.inject(key, value);
    }

    @Implementation
    protected void injectDataArray(final long timestamp, final String key, final Object[] value) {
        MtdEngine.inject(key, value);
    }

    @Implementation
    protected void injectDataHashMap(final long timestamp, final String key, final HashMap value) {
        MtdEngine.inject(key, value);
    }

    @Implementation
    protected ThreatDefenseConfig getMTDPolicy(final boolean refresh) {
        return MtdEngine.policy(refresh);
    }

    @Implementation
    protected boolean isMTDEnabled() {
        return MtdEngine.policy(false).isEnabled();
    }

    @Implementation
    protected boolean isContainerLocked() {
        return !GDContainer.isUnlocked();
    }

    @Implementation
    protected ScanTypes.ScanMode getScanStatus(final ScanTypes.ScanType scanType) {
        return MtdEngine.scanMode(scanType);
    }

    @Implementation
    protected boolean isCompliant() {
        return MtdEngine.isCompliant();
    }
}
