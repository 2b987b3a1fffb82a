/*
 * Data transfer flavor that carries REnvironment objects under the label "R Environment", exposed
 * as a shared static constant.
 */
package org.jalnezo.ride.environment.nodes;

import java.awt.datatransfer.DataFlavor;

public class REnvironmentFlavor extends DataFlavor {

    public final static DataFlavor RENVIRONMENT_FLAVOR = new REnvironmentFlavor();

    public REnvironmentFlavor() {
        super(REnvironment.class, "R Environment");
    }
}
