/*
 * Marks the line now being executed, with a fixed tooltip; the run manager attaches a fresh
 * instance per line, not DEFAULT.
 */
package org.jalnezo.ride.rrun.annotation;

import org.openide.text.Annotation;

public class RRunAnnotation extends Annotation {

    public static final RRunAnnotation DEFAULT = new RRunAnnotation();

    @Override
    public String getAnnotationType() {
        return "org-jalnezo-ride-rrun-annotation-RRunAnnotation";
    }

    @Override
    public String getShortDescription() {
        return "This line is running ...";
    }
}
