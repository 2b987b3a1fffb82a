/*
 * Transfer flavor for moving Column objects through the clipboard or drag-and-drop, shared as one
 * static instance.
 */
package org.jalnezo.ride.environment.nodes;

import java.awt.datatransfer.DataFlavor;

public class RColumnFlavor extends DataFlavor {

    public final static DataFlavor RCOLUMN_FLAVOR = new RColumnFlavor();

    public RColumnFlavor() {
        super(Column.class, "R Column");
    }

}
