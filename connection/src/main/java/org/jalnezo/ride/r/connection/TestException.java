/*
 * Checked exception that carries only a message and no cause.
 */
package org.jalnezo.ride.r.connection;

public class TestException extends Exception {
    public TestException(String msg) { super(msg); }
}
