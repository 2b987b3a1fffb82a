/*
 * Builds an environment node's children: a leaf when the environment has no objects, otherwise
 * children that REnvironmentChildFactory fills on a background thread.
 */
package org.jalnezo.ride.environment.nodes;

import java.util.concurrent.Callable;

import org.openide.nodes.Children;

public class REnvironmentCallable implements Callable<Children> {

    private final REnvironment key;

    REnvironmentCallable(REnvironment key) {
        this.key = key;
    }

    @Override
    public Children call() throws Exception {
        if (key.getRObjects().isEmpty()) {
            return Children.LEAF;
        } else {
            return Children.create(new REnvironmentChildFactory(key), true);
        }
    }
}
