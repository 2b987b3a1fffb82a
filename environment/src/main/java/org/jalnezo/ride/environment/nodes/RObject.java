/*
 * Describes one named, typed object inside an REnvironment and fetches its column structure from R
 * on demand. getColumns evaluates an lapply(..., class) call over the object's connection and
 * turns each named entry into a Column, caching the list that getColumn then searches. The object
 * owns its own InstanceContent; refresh publishes an ROBJECT event, with an optional sort order,
 * so listeners on this object's lookup can rebuild. getIconResource maps the R class name to an
 * icon path, and getRObjectInfos reports the last column count.
 */
package org.jalnezo.ride.environment.nodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REXPString;
import org.rosuda.REngine.RList;
import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

/**
 * Represents a RObject in an environment
 *
 */
public class RObject implements Lookup.Provider {

    private final String name;
    private final String type;
    private final REnvironment environment;

    /**
     * Null until getColumns first runs; every later getColumns call replaces it with a fresh list.
     */
    private List<Column> columns;
    private final InstanceContent content;

    private final Lookup lookup;
    /**
     * Only stored and returned here; it starts false.
     */
    private boolean outOfSync;
    /**
     * Number of entries R returned in the last successful getColumns, counting entries with empty
     * names. It is 0 before any call.
     */
    private int colCount;

    public RObject(REnvironment environment, String name, String type) {
        this.name = name;
        this.type = type;
        this.environment = environment;
        content = new InstanceContent();
        lookup = new AbstractLookup(content);
        outOfSync = false;
        colCount = 0;
    }

    /**
     * Name of the object
     *
     * @return the name of the RObject
     */
    public final String getName() {
        return name;
    }

    /**
     * Quotes a name as an R string literal. Backslashes are escaped before quotes so the
     * backslash added for a quote is not doubled again. For example, a'b becomes 'a\'b'.
     */
    public static String rQuote(String s) {
        return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    public List<Column> getColumns() {
        // A new list is made before the R call, so on an R error the caller gets an empty list and
        // the earlier columns are dropped.
        columns = new ArrayList();
        try {
            REXP rexp = null;
            // Functions go to lapply as they are. Every other type is first coerced with
            // as.data.frame, so a data frame, matrix or vector yields one entry per column.
            if (getType().equalsIgnoreCase("FUNCTION")) {
                rexp = getEnvironment().getRConnection().eval("lapply(get(" + rQuote(getName()) + "," + rQuote(getEnvironment().getName()) + "), class)");
            } else {
                rexp = getEnvironment().getRConnection().eval("lapply(as.data.frame(get(" + rQuote(getName()) + "," + rQuote(getEnvironment().getName()) + ")), class)");
            }
            if (rexp != null && rexp.isNull() == false) {
                // Example: a data frame with columns x (numeric) and y (character) gives keys
                // ["x","y"] and values holding "numeric" and "character", producing Columns x at
                // position 1 and y at position 2.
                RList types = rexp.asList();
                String[] keys = types.keys();
                List<REXPString> values = new ArrayList(types.values());
                // With no names, no Columns are added and colCount keeps its previous value.
                if (keys != null) {
                    // Set before the empty-name filter, so it can exceed the number of Columns
                    // built.
                    colCount = keys.length;
                    for (int i = 0; i < keys.length; i++) {
                        if (!keys[i].isEmpty()) {
                            // asString takes the first class string, so an entry with several
                            // classes records only its first. The position is 1-based (i + 1) and
                            // keeps counting over skipped entries.
                            Column column = new Column(this, keys[i], values.get(i).asString(), "", i + 1, "", "", 0);
                            columns.add(column);
                        }
                    }
                }
            } 
        } catch (RserveException ex) {
            Logger.getLogger(getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
        } catch (REXPMismatchException ex) {
            Logger.getLogger(getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
        }
        return columns;
    }

    /**
     * Fetches from R only when nothing is cached. The index is 0-based into the built list, so
     * after skipped entries it can differ from Column position minus 1, and an index past the end
     * throws.
     */
    public Column getColumn(int colIndex) {
        if (this.columns == null) {
            getColumns();
        }
        return this.columns.get(colIndex);
    }

    /**
     * Exact, case-sensitive match on the cached list; returns null when no column has that name.
     */
    public Column getColumn(String colName) {
        if (this.columns == null) {
            getColumns();
        }
        for (Column col : this.columns) {
            if (col.getColumnName().equals(colName)) {
                return col;
            }
        }
        return null;
    }

    public REnvironment getEnvironment() {
        return environment;
    }

    public String getType() {
        return type;
    }

    public RConnection getRConnection() {
        return environment.getRConnection();
    }

    public String getEnvironmentName() {
        return environment.getName();
    }

    /**
     * All checks run in turn and the last match wins. Most compare the whole class name ignoring
     * case, so "data.frame" gives objectDataFrame.png. The GROUPEDDATA, GENERIC and SYNTAX checks
     * test containment, so a type containing both GENERIC and SYNTAX gets the syntax icon.
     * Unmatched types keep objectDefault.png.
     */
    public String getIconResource() {
        String loc = "org/jalnezo/ride/environment/resource/objectDefault.png";
        if (getType().equalsIgnoreCase("FUNCTION")) {
            loc = "org/jalnezo/ride/environment/resource/objectFunction.gif";
        }
        if (getType().equalsIgnoreCase("DATA.FRAME")) {
            loc = "org/jalnezo/ride/environment/resource/objectDataFrame.png";
        }
        if (getType().toUpperCase().contains("GROUPEDDATA")) {
            loc = "org/jalnezo/ride/environment/resource/objectGroupedData.gif";
        }
        if (getType().equalsIgnoreCase("LIST")) {
            loc = "org/jalnezo/ride/environment/resource/objectList.gif";
        }
        if (getType().equalsIgnoreCase("TABLE")) {
            loc = "org/jalnezo/ride/environment/resource/objectTable.png";
        }
        if (getType().equalsIgnoreCase("MATRIX")) {
            loc = "org/jalnezo/ride/environment/resource/objectMatrix.gif";
        }
        if (getType().equalsIgnoreCase("NUMERIC")) {
            loc = "org/jalnezo/ride/environment/resource/columnNumeric.gif";
        }
        if (getType().equalsIgnoreCase("CHARACTER")) {
            loc = "org/jalnezo/ride/environment/resource/columnCharacter.gif";
        }
        if (getType().equalsIgnoreCase("TS") || getType().equalsIgnoreCase("MTS") ) {
            loc = "org/jalnezo/ride/environment/resource/columnTS.gif";
        }
        if (getType().equalsIgnoreCase("ARRAY")) {
            loc = "org/jalnezo/ride/environment/resource/objectArray.png";
        }
        if (getType().equalsIgnoreCase("FACTOR")) {
            loc = "org/jalnezo/ride/environment/resource/columnFactor.gif";
        }
        if (getType().equalsIgnoreCase("DIST")) {
            loc = "org/jalnezo/ride/environment/resource/objectDist.gif";
        }
        if (getType().equalsIgnoreCase("SELFSTART")) {
            loc = "org/jalnezo/ride/environment/resource/objectSelfStart.gif";
        }
        if (getType().equalsIgnoreCase("LOGICAL")) {
            loc = "org/jalnezo/ride/environment/resource/attributeLogical.png";
        }
        if (getType().equalsIgnoreCase("SIMPLE.LIST")) {
            loc = "org/jalnezo/ride/environment/resource/objectSimpleList.gif";
        }
        if (getType().toUpperCase().contains("GENERIC")) {
            loc = "org/jalnezo/ride/environment/resource/objectGeneric.gif";
        }
        if (getType().toUpperCase().contains("SYNTAX")) {
            loc = "org/jalnezo/ride/environment/resource/objectSyntax.gif";
        }
        return loc;
    }

    @Override
    public Lookup getLookup() {
        return lookup;
    }

    /**
     * Refreshes with ascending ordering
     */
    public void refresh() {
        // set replaces the content with one new event instance, so each call notifies this
        // object's lookup listeners.
        content.set(Arrays.asList(new REnvironmentEvent(REnvironmentEvent.ROBJECT, this)), null);
    }

    /**
     * Refreshes with specific ordering
     *
     * @param order is one of the {@code REnvironmentEvent} predefined values
     */
    public void refresh(int order) {
        // Same replacement as refresh(), with the given order carried in the event.
        content.set(Arrays.asList(new REnvironmentEvent(REnvironmentEvent.ROBJECT, this, order)), null);
    }

    /**
     * The observation count is fixed at 0 and the label fields are empty. The variable count is
     * colCount, so it stays 0 until getColumns has run.
     */
    public Info getRObjectInfos() {
        return new Info(
                getEnvironmentName(),
                getName(),
                getType(),
                "",
                0,
                colCount,
                "",
                "");
    }

    public boolean isOutOfSync() {
        return outOfSync;
    }

    public void setOutOfSync(boolean outOfSync) {
        this.outOfSync = outOfSync;
    }

    public class Info {

        private final String environment;
        private final String name;
        private final String type;
        private final String label;
        private final int numberOfPhysicalObs;
        private final int numberOfVariables;
        private final String longestVariableName;
        private final String longestLabel;

        public Info(String environment, String name, String type, String label, int numberOfPhysicalObs, int numberOfVariables, String longestVariableName, String longestLabel) {
            this.environment = environment;
            this.name = name;
            this.type = type;
            this.label = label;
            this.numberOfPhysicalObs = numberOfPhysicalObs;
            this.numberOfVariables = numberOfVariables;
            this.longestVariableName = longestVariableName;
            this.longestLabel = longestLabel;
        }

        public String getEnvironment() {
            return environment;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getLabel() {
            return label;
        }

        public int getNumberOfPhysicalObs() {
            return numberOfPhysicalObs;
        }

        public int getNumberOfVariables() {
            return numberOfVariables;
        }

        public String getLongestVariableName() {
            return longestVariableName;
        }

        public String getLongestLabel() {
            return longestLabel;
        }
    }
}
