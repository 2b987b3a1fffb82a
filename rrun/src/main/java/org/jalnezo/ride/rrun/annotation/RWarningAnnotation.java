/*
 * Editor annotation for a line with an R warning; the type string picks its registered look, and
 * the stored warning text is its tooltip.
 */
package org.jalnezo.ride.rrun.annotation;

import org.openide.text.Annotation;

public class RWarningAnnotation extends Annotation {

    private String warningText;

    public RWarningAnnotation(final String warningText) {
        this.warningText = warningText;
    }

    @Override
    public String getAnnotationType() {
        return "org-jalnezo-ride-rrun-annotation-RWarningAnnotation";
    }

    @Override
    public String getShortDescription() {
        return this.warningText;
    }
}
