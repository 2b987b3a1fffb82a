/*
 * Decides lazily whether an RObject's node has children. It asks R for the object's columns and
 * returns a leaf when there are none, otherwise an asynchronous RObjectChildFactory.
 */
package org.jalnezo.ride.environment.nodes;

import java.util.concurrent.Callable;

import org.openide.nodes.Children;

public class RObjectCallable implements Callable<Children> {

    private final RObject key;

    RObjectCallable(RObject key) {
        this.key = key;
    }

    @Override
    public Children call() throws Exception {

        if (key.getColumns().isEmpty()) {
            return Children.LEAF;
        }

        return Children.create(new RObjectChildFactory(key), true);
    }
}
