package org.jalnezo.ride.r.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.rosuda.REngine.Rserve.RConnection;

/**
 * Needs R with Rserve installed, and shuts down any Rserve already answering on this machine.
 */
public class RConnectionManagerTest {

    /**
     * With no Rserve answering, createRConnection starts one, hands out one shared connection
     * that evaluates in R, and closeRConnection shuts the server down.
     */
    @Test
    public void startsRserveSharesTheConnectionAndShutsItDown() throws Exception {
        if (StartRserve.isRserveRunning()) {
            new RConnection().shutdown();
            waitWhileRunning();
        }
        assertFalse(StartRserve.isRserveRunning());

        RConnection connection = RConnectionManager.createRConnection();
        assertNotNull(connection);
        assertEquals(42, connection.eval("6 * 7").asInteger());
        // The second call must return the cached connection without starting or checking Rserve
        // again.
        assertSame(connection, RConnectionManager.createRConnection());

        // The next connection after a close must be a new one, from a new Rserve.
        RConnectionManager.closeRConnection();
        // Holds only because closeRConnection waits for the server to stop answering.
        assertFalse(StartRserve.isRserveRunning());
        RConnection next = RConnectionManager.createRConnection();
        assertNotNull(next);
        assertEquals(1, next.eval("1").asInteger());
    }

    private static void waitWhileRunning() throws InterruptedException {
        for (int i = 0; i < 50 && StartRserve.isRserveRunning(); i++) {
            Thread.sleep(100);
        }
    }
}
