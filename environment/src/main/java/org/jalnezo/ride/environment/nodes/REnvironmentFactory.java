/*
 * Keeps the process-wide list of R environments and announces changes to it. loadEnvironments can
 * replace the Rserve connection, then asks R for its search path, builds one REnvironment per
 * entry and publishes a ROOT event into a static InstanceContent. The content, lookup, list and
 * connection are all static, so every instance hands out the same lookup and listeners registered
 * through any instance see the event. getEnvironmentsInfos reads the R session's environment
 * variables over the same connection.
 */
package org.jalnezo.ride.environment.nodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jalnezo.ride.r.connection.RConnectionManager;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

public class REnvironmentFactory implements Lookup.Provider {

    private final static InstanceContent content = new InstanceContent();
    private static final Lookup lookup = new AbstractLookup(content);
    private final static List<REnvironment> environments = new CopyOnWriteArrayList<>();  // list of data objects
    private static RConnection rConnection;
    private static int environmentCount;

    /**
     * Returns false only when a new connection was requested and could not be made. R errors while
     * listing are logged, and the method still refreshes and returns true, leaving the list empty
     * or partial. Passing false reuses the connection kept from an earlier call.
     */
    public static synchronized boolean loadEnvironments(boolean createConnection) {
        environmentCount = 0;
        if (createConnection) {
            RConnectionManager.closeRConnection();
            rConnection = RConnectionManager.createRConnection();
            if (rConnection == null) {
                return false;
            }
        }
        // Removing while iterating works here because the copy-on-write list hands the loop a
        // snapshot. Emptying the list keeps a reload from holding stale entries.
        for (REnvironment environment : environments) {
            environments.remove(environment);
        }
        try {
            // search() yields the attached environments in search order, such as ".GlobalEnv"
            // first and "package:base" last, and the list keeps that order.
            String[] resp = rConnection.eval("search()").asStrings();

            for (String environmentName : resp) {
                environments.add(new REnvironment(rConnection, environmentName));
                environmentCount++;
            }

        } catch (RserveException ex) {
            Logger.getLogger(REnvironmentFactory.class.getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
        } catch (REXPMismatchException ex) {
            Logger.getLogger(REnvironmentFactory.class.getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));

        }
        // Also runs after the catch blocks, so listeners rebuild even when loading failed.
        refresh();
        return true;
    }

    public static List getEnvironments() {
        return environments;
    }

    //
    // Lookup.Provider impl
    //
    @Override
    public Lookup getLookup() {
        return lookup;
    }

    //
    // Custom methods
    //
    //Publishes a root event through the shared InstanceContent so that
    //lookup listeners rebuild the environment list.
    private static void refresh() {
        content.set(Arrays.asList(new REnvironmentEvent(REnvironmentEvent.ROOT)), null);
    }

    public int getEnvironmentCount() {
        return environmentCount;
    }

    /**
     * Pairs names with values by position. With no connection, or on an R error, the result is
     * empty or holds only the pairs built before the failure.
     */
    public List<Info> getEnvironmentsInfos() {
        List<Info> infos = new ArrayList<>();
        if (rConnection != null) {
            try {
                String[] names = rConnection.eval("names(Sys.getenv())").asStrings();
                String[] values = rConnection.eval("Sys.getenv()").asStrings();
                int count = 0;
                for (String value : values) {
                    infos.add(new Info(names[count], value));
                    count++;
                }
            } catch (RserveException ex) {
                Logger.getLogger(this.getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
            } catch (REXPMismatchException ex) {
                Logger.getLogger(this.getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));

            }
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
