/*
 * Looks up the localized display names of the three run actions by key from this package's
 * resource bundle, through NetBeans' NbBundle.
 */
package org.jalnezo.ride.rrun.action;

import org.openide.util.NbBundle;

@SuppressWarnings("PMD.LongVariable")
class Bundle {

    static String CTL_RunAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_RunAction");
    }

    static String CTL_RunFromLineAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_RunFromLineAction");
    }

    static String CTL_RunToLineAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_RunToLineAction");
    }

    private Bundle() {
    }
}
