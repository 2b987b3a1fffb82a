/*
 * Supplies the root node's children: one key per REnvironment in REnvironmentFactory's shared
 * list, each shown as an REnvironmentNode. It listens to the factory's static lookup, got from a
 * fresh factory instance because all instances share it. On a ROOT event it calls refresh(true),
 * which reruns createKeys against the current list.
 */
package org.jalnezo.ride.environment.nodes;

import java.util.Collection;
import java.util.List;

import org.openide.nodes.ChildFactory;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

class REnvironmentsRootChildFactory extends ChildFactory<REnvironment> implements LookupListener {

    private final Lookup.Result<REnvironmentEvent> lookupResult = new REnvironmentFactory().getLookup().lookupResult(REnvironmentEvent.class);
    private final REnvironmentFactory environmentFactory;

    public REnvironmentsRootChildFactory(REnvironmentFactory environmentFactory) {
        lookupResult.addLookupListener(this);
        this.environmentFactory = environmentFactory;
    }

    @Override
    protected boolean createKeys(List<REnvironment> list) {
        // Copies the list as it stands now; returning true tells the ChildFactory the key list is
        // complete.
        List<REnvironment> environments = REnvironmentFactory.getEnvironments();
        for (REnvironment environment : list) {
            list.remove(environment);
        }
        for (REnvironment l : environments) {
            list.add(l);
        }
        return true;
    }

    @Override
    protected Node createNodeForKey(REnvironment key) {
        return new REnvironmentNode(key);
    }

    @Override
    public void resultChanged(LookupEvent le) {
        Lookup.Result result = (Lookup.Result) le.getSource();
        Collection instances = result.allInstances();
        for (Object object : instances) {
            // Only ROOT events, as published by REnvironmentFactory.refresh, trigger a rebuild;
            // other event types in the result are ignored.
            if (object instanceof REnvironmentEvent) {
                if (((REnvironmentEvent) object).getType() == REnvironmentEvent.ROOT) {
                    refresh(true);
                }
            }
        }
    }
}
