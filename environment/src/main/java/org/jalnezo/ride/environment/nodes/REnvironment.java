/*
 * Represents one R environment reached over an Rserve connection and lists its objects by running
 * ls and class in R. It also has an event lookup: refresh and openedDataRefresh put a single event
 * in it, which listeners on that lookup, such as the child factory, react to.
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
import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

public class REnvironment implements Lookup.Provider {

    private final String name;
    private final RConnection rConnection;
    private final InstanceContent content;
    private final Lookup lookup;
    
    /**
     * Entries built by the last getRObjects call; an object with several classes counts once per
     * class.
     */
    private int rObjectCount;

    public REnvironment(RConnection rConnection, String name) {
        this.rConnection = rConnection;
        this.name = name;
        this.content = new InstanceContent();
        lookup = new AbstractLookup(content);
    }

    public String getName() {
        return name;
    }

    /**
     * One ls call, then one class call per name; ls takes the environment name unquoted, while get
     * takes both names quoted by RObject.rQuote. Each class gives its own RObject, so an object
     * whose classes are matrix and array yields two entries, and a NULL class result is skipped.
     * On an Rserve or conversion error the error is logged and the objects built so far are
     * returned.
     */
    public List<RObject> getRObjects() {
        rObjectCount = 0;
        List<RObject> rObjects = new ArrayList<>();
        try {
            String[] resp = rConnection.eval("ls(" + name + ")").asStrings();
            for (String rObjectName : resp) {
                REXP rexp = rConnection.eval("class(get(" + RObject.rQuote(rObjectName) + "," + RObject.rQuote(name) + "))");
                if (!rexp.isNull()) {
                    String[] types = rexp.asStrings();
                    for (String rObjectType : types) {
                        RObject rObject = new RObject(this, rObjectName, rObjectType);
                        rObjects.add(rObject);
                        rObjectCount ++;
                    }
                }
            }
        } catch (RserveException ex) {
            Logger.getLogger(this.getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
        } catch (REXPMismatchException ex) {
            Logger.getLogger(this.getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
        }
        return rObjects;
    }

    public String getIconResource() {
        String loc = "org/jalnezo/ride/environment/resource/environmentDefault.png";
        if (this.getName().toUpperCase().contains("PACKAGE")) {
            loc = "org/jalnezo/ride/environment/resource/environmentPackage.png";
        }
        return loc;
    }

    public RConnection getRConnection() {
        return rConnection;
    }

    @Override
    public Lookup getLookup() {
        return lookup;
    }

    public void refresh() {
        // content.set replaces any earlier event, so the lookup holds only the latest one.
        content.set(Arrays.asList(new REnvironmentEvent(REnvironmentEvent.ENVIRONMENT, this)), null);
    }

    public void openedDataRefresh(RObjectUpdateEvent event) {
        // Events are kept only when their trimmed environment name matches this one, ignoring
        // case.
        if (event.getEnvironment().trim().equalsIgnoreCase(name)) {
            content.set(Arrays.asList(event), null);
        }
    }
    
    public int getRObjectCount() {
        return rObjectCount;
    }
}
