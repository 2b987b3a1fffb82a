/*
 * Returns localized strings for the window's open action, its title and its tooltip, each looked
 * up by key through NbBundle from this package's resources.
 */
package org.jalnezo.ride.environment;

import org.openide.util.NbBundle;

class Bundle {
    static String CTL_EnvironmentAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_EnvironmentAction");
    }

    static String CTL_EnvironmentTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_EnvironmentTopComponent");
    }

    static String HINT_EnvironmentTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_EnvironmentTopComponent");
    }

    private Bundle() {
    }
}
