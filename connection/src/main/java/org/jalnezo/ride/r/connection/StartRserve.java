package org.jalnezo.ride.r.connection;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

/**
 * Starts a local Rserve through R when none answers on this machine.
 */
public class StartRserve {

	/**
	 * Starts Rserve (localhost, port 6311) from Rscript unless one already answers, and waits
	 * until it answers.
	 * 
	 * @return true if Rserve answers
	 */
	public static boolean checkLocalRserve() {
		if (isRserveRunning()) { return true; }
		try {
			// Needs Rscript on the PATH and the Rserve package in R. If Rscript is missing, this
			// ends in the IOException branch.
			Process process = new ProcessBuilder("Rscript", "-e",
					"Rserve::Rserve(args=\"--no-save\")")
					// The daemon outlives Rscript: it must not hold on to this program's output.
					.redirectOutput(ProcessBuilder.Redirect.DISCARD)
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			// Rscript's exit code is not checked; only the polling below decides success.
			process.waitFor();
		} catch (IOException ex) {
			Logger.getLogger(StartRserve.class.getName()).log(Level.SEVERE,
					"Rscript could not be started", ex);
			return false;
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			return false;
		}
		// The daemon forks away from Rscript; give it up to ten seconds to listen.
		for (int i = 0; i < 50; i++) {
			if (isRserveRunning()) { return true; }
			try {
				Thread.sleep(200);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/**
	 * @return true if a connection to the local Rserve can be opened
	 */
	public static boolean isRserveRunning() {
		try {
			// Opens and closes a full connection; any RserveException counts as not running.
			RConnection connection = new RConnection();
			connection.close();
			return true;
		} catch (RserveException ex) {
			return false;
		}
	}
}
