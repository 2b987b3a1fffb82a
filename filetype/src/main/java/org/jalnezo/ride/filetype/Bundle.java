/*
 * Returns localized label text, looked up by key through NbBundle in this package's resource
 * bundle.
 */
package org.jalnezo.ride.filetype;

import org.openide.util.NbBundle;

class Bundle {

    static String LBL_R_EDITOR() {
        return NbBundle.getMessage(Bundle.class, "LBL_R_EDITOR");
    }

    static String LBL_R_LOADER() {
        return NbBundle.getMessage(Bundle.class, "LBL_R_LOADER");
    }

    /**
     * Private constructor keeps this a static-only holder.
     */
    private Bundle() {
    }
}
