package org.jalnezo.ride.r.connection;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

/**
 * Utility class to manage the Rserve client connection. All callers share a
 * single connection.
 */
public class RConnectionManager {

	private static RConnection rConnection;
	private static String editorName;
	
	/**
	 * Returns the shared Rserve connection, creating it if needed.
	 * 
	 * @return the connection, or null if Rserve is not running or the
	 *         connection could not be opened
	 */
	public static RConnection createRConnection() {
		// A cached connection is returned as is, so later calls never start or check Rserve again
		// until closeRConnection clears it.
		if (rConnection != null) { return rConnection; }
		// Make sure a local Rserve is available
		StartRserve.checkLocalRserve();
		// If Rserve is not running, no connection is attempted and the field stays null, so
		// callers must handle a null result.
		if (StartRserve.isRserveRunning()) {
			try {
				rConnection = new RConnection();
			} catch (RserveException ex) {
				// A failed open is only logged, leaving the field null so the next call tries
				// again.
				Logger.getLogger(RConnectionManager.class.getName()).log(
						Level.SEVERE, null, ex);
			}
		}
		return rConnection;
	}

	/**
	 * Shuts down the shared Rserve connection and forgets it.
	 */
	public static void closeRConnection() {
		if (rConnection != null) {
			try {
				// If shutdown throws, the field keeps the old connection and later calls keep
				// returning it.
				rConnection.shutdown();
				rConnection = null;
				// Rserve stops a moment after it is told to; until then a new connection would
				// still reach it, then fail.
				for (int i = 0; i < 50 && StartRserve.isRserveRunning(); i++) {
					Thread.sleep(100);
				}
			} catch (RserveException ex) {
				Logger.getLogger(RConnectionManager.class.getName()).log(
						Level.SEVERE, null, ex);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
	}
	
	/**
	 * Sets the name of the editor using the R connection
	 * @param name the editor name
	 */
	public static void setEditorName(String name){
		editorName = name;
	}
	
	/**
	 * Gets the name of the editor using the R connection
	 * @return the editor name
	 */
	public static String getEditorName(){
		return editorName;
	}
}
