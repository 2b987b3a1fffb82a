package org.jalnezo.ride.environment.nodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jalnezo.ride.r.connection.RConnectionManager;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

/**
 * Overall factory for all the environments.
 */
public class REnvironmentFactory implements Lookup.Provider {

    private static final InstanceContent content = new InstanceContent();
    private static final Lookup lookup = new AbstractLookup(content);
    private static final List<REnvironment> environments = new CopyOnWriteArrayList<>();
    private static RConnection rConnection;
    private static int environmentCount;

    /**
     * Rebuilds the environment list from R's search path and then fires a ROOT event. Returns
     * false only when a new connection was asked for and could not be opened; an R evaluation
     * failure still returns true, leaving the list empty.
     */
    public static synchronized boolean loadEnvironments(boolean createConnection) {
        environmentCount = 0;
        if (createConnection) {
            RConnectionManager.closeRConnection();
            rConnection = RConnectionManager.createRConnection();
                // The old connection is closed before a replacement exists, so on failure no
                // connection is open.
                if (rConnection == null) {
                    return false;
                }
        }
        // Removing while iterating is allowed here because a CopyOnWriteArrayList iterates over a
        // snapshot.
        for (REnvironment environment : environments) {
            environments.remove(environment);
        }
        try {
            String[] resp = rConnection.eval("search()").asStrings();
            for (String envName : resp) {
                environments.add(new REnvironment(rConnection, envName));
                environmentCount ++;
            }
        } catch (RserveException ex) {
            Exceptions.printStackTrace(ex);
        } catch (REXPMismatchException ex) {
            Exceptions.printStackTrace(ex);
        }
        // Always fires, even after an error, so the tree redraws from whatever list is now held.
        refresh();
        return true;
    }

    public static List getEnvironments() {
        return environments;
    }

    @Override
    public Lookup getLookup() {
        return lookup;
    }

    private static void refresh() {
        // Replacing the lookup content with a fresh event object makes listeners see a change even
        // when the previous content was also a ROOT event.
        content.set(Arrays.asList(new REnvironmentEvent(REnvironmentEvent.ROOT)), null);
    }

    public int getEnvironmentCount() {
        return environmentCount;
    }

    /**
     * Pairs variable names with values by position, which relies on both calls returning entries
     * in the same order. On an R error the pairs read so far are returned.
     */
    public List<Info> getEnvironmentsInfos() {
        List<Info> infos = new ArrayList();
        try {
            String[] names = rConnection.eval("names(Sys.getenv())").asStrings();
            String[] values = rConnection.eval("Sys.getenv()").asStrings();

            int count = 0;
            for (String value   : values) {
                infos.add(new REnvironmentFactory.Info(names[count], value.toString()));
                count += 1;
            }

        } catch (RserveException ex) {
            Logger.getLogger(getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
        } catch (REXPMismatchException ex) {
            Logger.getLogger(getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
        }
        return infos;
    }

    public class Info {

        private final String name;
        private final String info;

        public Info(String name, String info) {
            this.name = name;
            this.info = info;
        }

        public String getName() {
            return name;
        }

        public String getInfo() {
            return info;
        }
    }
}
