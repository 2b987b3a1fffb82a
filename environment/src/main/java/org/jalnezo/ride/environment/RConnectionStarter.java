package org.jalnezo.ride.environment;

import org.jalnezo.ride.environment.nodes.REnvironmentFactory;
import org.openide.modules.OnStart;

/**
 * Connects to R once when the program starts, so the Environment window lists R's search path
 * and the actions that reuse the connection find it open.
 */
@OnStart
public final class RConnectionStarter implements Runnable {

    @Override
    public void run() {
        // Passes true, as ReloadRAction does, while the create and detach actions pass false.
        REnvironmentFactory.loadEnvironments(true);
    }
}
