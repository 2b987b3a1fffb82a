/*
 * Returns localized display names for the delete, new-environment and reload actions, each looked
 * up by key through NbBundle from this package's resources.
 */
package org.jalnezo.ride.environment.action;

import org.openide.util.NbBundle;

class Bundle {
    static String CTL_DeleteEnvironmentAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_DeleteEnvironmentAction");
    }

    static String CTL_NewEnvironmentAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_NewEnvironmentAction");
    }

    static String CTL_ReloadRAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ReloadRAction");
    }

    private Bundle() {
    }
}
