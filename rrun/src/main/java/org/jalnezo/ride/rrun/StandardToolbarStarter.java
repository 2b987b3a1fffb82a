package org.jalnezo.ride.rrun;

import org.openide.awt.ToolbarPool;
import org.openide.windows.OnShowing;

/**
 * Shows the toolbar configuration that R editors and table windows return to when deactivated,
 * since the platform's default configuration also lists the run toolbar. An R editor that is
 * already active keeps the run toolbars.
 */
@OnShowing
public final class StandardToolbarStarter implements Runnable {

    @Override
    public void run() {
        // Only the platform's default configuration is replaced; a configuration already chosen,
        // such as the run toolbars of an active R editor, is kept.
        if ("Standard".equals(ToolbarPool.getDefault().getConfiguration())) {
            ToolbarPool.getDefault().setConfiguration("StandardToolbar");
        }
    }
}
