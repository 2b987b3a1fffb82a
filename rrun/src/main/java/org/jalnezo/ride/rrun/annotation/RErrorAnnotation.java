/*
 * Editor annotation for a line where R reported an error; its type string selects the registered
 * appearance, and its tooltip is the stored message.
 */
package org.jalnezo.ride.rrun.annotation;

import org.openide.text.Annotation;

public class RErrorAnnotation extends Annotation {
    
    private String errorText;

    public RErrorAnnotation(final String errorText) {
        this.errorText = errorText;
    }

    @Override
    public String getAnnotationType() {
        return "org-jalnezo-ride-rrun-annotation-RErrorAnnotation";
    }

    @Override
    public String getShortDescription() {
        return this.errorText;
    }
}
