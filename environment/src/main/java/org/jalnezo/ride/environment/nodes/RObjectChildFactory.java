package org.jalnezo.ride.environment.nodes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.openide.nodes.ChildFactory;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

/**
 * Creates one ColumnNode per column of an R object, and rebuilds them in the order that the
 * object's ROBJECT events ask for.
 */
class RObjectChildFactory extends ChildFactory<Column> implements LookupListener {

    /**
     * The lookup result is kept in a field so the listener stays registered for as long as this
     * factory exists.
     */
    private final RObject rObject;
    private final Lookup.Result<REnvironmentEvent> lookupResult;
    /**
     * The starting order is ascending, so a new node lists its columns sorted before any ROBJECT
     * event arrives.
     */
    private int order = REnvironmentEvent.ASCENDING;

    public RObjectChildFactory(RObject rObject) {
        this.rObject = rObject;
        lookupResult = rObject.getLookup().lookupResult(REnvironmentEvent.class);
        lookupResult.addLookupListener(this);
    }

    @Override
    protected boolean createKeys(List<Column> list) {
        // A copy: RObject keeps the list it returns, in R's order, for the table windows.
        List<Column> columns = new ArrayList<>(rObject.getColumns());
        // NATIVEORDER keeps the order in which R lists the columns.
        if (order == REnvironmentEvent.ASCENDING) {
            // Case is ignored, so columns b, C, a list as a, b, C.
            columns.sort(Comparator.comparing(Column::getColumnName, String.CASE_INSENSITIVE_ORDER));
        } else if (order == REnvironmentEvent.DESCENDING) {
            columns.sort(Comparator.comparing(Column::getColumnName, String.CASE_INSENSITIVE_ORDER).reversed());
        }
        list.addAll(columns);
        return true;
    }

    @Override
    protected Node createNodeForKey(Column key) {
        return new ColumnNode(key);
    }

    @Override
    public void resultChanged(LookupEvent le) {
        // Only ROBJECT events for this same RObject instance change the order. Each match
        // refreshes, and the last match's order is the one kept.
        for (REnvironmentEvent event : lookupResult.allInstances()) {
            if (event.getType() == REnvironmentEvent.ROBJECT && event.getRObject() == rObject) {
                order = event.getOrder();
                refresh(true);
            }
        }
    }
}
