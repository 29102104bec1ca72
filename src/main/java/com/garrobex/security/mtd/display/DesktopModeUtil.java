package com.garrobex.security.mtd.display;

import android.content.Context;
import android.content.res.Configuration;

import com.solmetro.gt.util.MiuiChecker;

/**
 * This class contains utility methods that will help your application determine whether you are a
 * Desktop Mode session.
 */

public final class DesktopModeUtil {

    public static void applyDesktopMode() {
        // Desktop mode is applied at most once, and only on MIUI.
        if (!com.solmetro.gd.content_Impl.DesktopModeController.getInstance().isDesktopModeApplied()
            && MiuiChecker.getInstance().isMiui()) {
            com.solmetro.gd.content_Impl.DesktopModeController.getInstance().applyDesktopMode();
        }
    }

    /**
     * Checks whether is Desktop Mode active
     */
    public static boolean isDesktopModeActive() {
        // Desktop mode counts as active only on MIUI.
        return com.solmetro.gd.content_Impl.DesktopModeController.getInstance().isDesktopModeActive()
            && MiuiChecker.getInstance().isMiui();
    }

    /**
     * Checks if the display is in Samsung DeX mode
     *
     * @return true if device is currently in Samsung DeX mode.
     */
    public static boolean isSemDesktopMode(Context context) {
        boolean isInDesktopMode = false;

        Configuration configuration = context.getResources().getConfiguration();

        try {
            Class configClass = configuration.getClass();
            // Both fields exist only on builds that support DeX. Elsewhere the lookup throws and
            // the result stays false. The first field is static, so its getInt argument is
            // ignored.
            if (configClass.getField("SEM_DESKTOP_MODE_ENABLED").getInt(configClass) == configClass.getField("semDesktopModeEnabled").getInt(configuration)) {
                isInDesktopMode = true;
            }
        } catch (NoSuchFieldException nsfe) {
            // nothing to do here
        } catch (IllegalAccessException iae) {
            // nothing to do here
        } catch (IllegalArgumentException iare) {
            // nothing to do here
        }

        return isInDesktopMode;
    }
}
