/*
 * Transfer flavor whose representation class is RObject; the Class constructor marks it as a
 * serialized Java object type.
 */
package org.jalnezo.ride.environment.nodes;

import java.awt.datatransfer.DataFlavor;

public class RObjectFlavor extends DataFlavor {

    public final static DataFlavor ROBJECT_FLAVOR = new RObjectFlavor();

    public RObjectFlavor() {
        super(RObject.class, "RObject");
    }
}
