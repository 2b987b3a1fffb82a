/*
 * Turns an environment's objects into RObjectNodes, one per class entry, and rebuilds them when
 * the environment's lookup publishes an ENVIRONMENT event naming it.
 */
package org.jalnezo.ride.environment.nodes;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.openide.nodes.ChildFactory;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

class REnvironmentChildFactory extends ChildFactory<RObject> implements LookupListener {

    private final REnvironment environment;
    private final Lookup.Result<REnvironmentEvent> lookupResult;

    public REnvironmentChildFactory(REnvironment environment) {
        // The listener is added in the constructor, so events are followed from creation; the
        // Result is kept in a field, since a lookup result with no strong reference can be
        // collected and stop firing.
        lookupResult = environment.getLookup().lookupResult(REnvironmentEvent.class);
        lookupResult.addLookupListener(this);
        this.environment = environment;
    }

    @Override
    protected boolean createKeys(List<RObject> list) {
        List<RObject> rObjects = environment.getRObjects();
        for (RObject dataset : rObjects) {
            list.add(dataset);
        }
        // Returning true marks the key list complete after one pass.
        return true;
    }

    @Override
    protected Node createNodeForKey(RObject key) {
        return new RObjectNode(key);
    }

    @Override
    public void resultChanged(LookupEvent le) {
        Lookup.Result result = (Lookup.Result) le.getSource();
        Collection instances = result.allInstances();
        for (Iterator it = instances.iterator(); it.hasNext();) {
            Object object = it.next();
            if (object instanceof REnvironmentEvent
                    && ((REnvironmentEvent) object).getType() == REnvironmentEvent.ENVIRONMENT
                    && ((REnvironmentEvent) object).getREnvironment().getName().equalsIgnoreCase(environment.getName())) {
                // Names are compared ignoring case; refresh(true) calls createKeys again at once,
                // querying R anew.
                refresh(true);
            }
        }
    }
}
