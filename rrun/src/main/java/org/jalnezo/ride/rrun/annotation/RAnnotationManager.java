/*
 * Keeps the error and warning annotations attached to editor lines, grouped by file path, so that
 * a later run can detach them all at once. Adding appends to the file's list and creates the list
 * on first use. Removing detaches each recorded annotation and empties the list but keeps the key.
 * The maps are static, so every run shares them.
 */
package org.jalnezo.ride.rrun.annotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RAnnotationManager {

    /**
     * Keyed by the path string passed in; the run manager passes the file object's path.
     */
    private static Map<String, List<RErrorAnnotation>> errorAnnotations = new HashMap<String, List<RErrorAnnotation>>();
    private static Map<String, List<RWarningAnnotation>> warningAnnotations = new HashMap<String, List<RWarningAnnotation>>();

    public static void addErrorAnnotation(final String fileName, final RErrorAnnotation errorAnnotation) {
        List<RErrorAnnotation> annotations = errorAnnotations.get(fileName);
        if (annotations == null) {
            annotations = new ArrayList<RErrorAnnotation>();
            errorAnnotations.put(fileName, annotations);
        }

        // Duplicates are kept, so adding the same annotation twice records it twice.
        annotations.add(errorAnnotation);
    }

    public static void addWarningAnnotation(final String fileName, final RWarningAnnotation warningAnnotation) {
        List<RWarningAnnotation> annotations = warningAnnotations.get(fileName);
        if (annotations == null) {
            annotations = new ArrayList<RWarningAnnotation>();
            warningAnnotations.put(fileName, annotations);
        }

        annotations.add(warningAnnotation);
    }

    /**
     * Detaches every error annotation recorded for the file and forgets them.
     */
    public static void removeErrorAnnotation(final String fileName) {
        final List<RErrorAnnotation> annotations = errorAnnotations.get(fileName);
        if (annotations != null) {
            for (RErrorAnnotation anno : annotations) {
                anno.detach();
            }
            annotations.clear();
        }
    }

    /**
     * Does nothing for a file with no recorded warnings.
     */
    public static void removeWarningAnnotation(final String fileName) {
        final List<RWarningAnnotation> annotations = warningAnnotations.get(fileName);
        if (annotations != null) {
            for (RWarningAnnotation anno : annotations) {
                anno.detach();
            }
            annotations.clear();
        }
    }
}
