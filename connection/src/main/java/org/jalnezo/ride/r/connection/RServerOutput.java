/*
 * Turns R engine callbacks for console output, messages and flushes into INFO log records under
 * this class's canonical logger name; nothing is buffered or shown.
 */
package org.jalnezo.ride.r.connection;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.rosuda.REngine.REngine;
import org.rosuda.REngine.REngineCallbacks;
import org.rosuda.REngine.REngineOutputInterface;

public class RServerOutput implements REngineCallbacks,
		REngineOutputInterface {

	
	/**
	 * oType is ignored, so every kind of console output logs alike.
	 */
	public void RWriteConsole(REngine engine, String string, int oType) {
		Logger.getLogger(RServerOutput.class.getCanonicalName()).log(
				Level.INFO, "Console:{0}", string);
	}

	
	public void RShowMessage(REngine engine, String string) {
		Logger.getLogger(RServerOutput.class.getCanonicalName()).log(
				Level.INFO, "Message:{0}", string);
	}

	
	public void RFlushConsole(REngine engine) {
		Logger.getLogger(RServerOutput.class.getCanonicalName()).log(
				Level.INFO, "Flush");

	}
}
