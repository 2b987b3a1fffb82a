package org.jalnezo.ride.environment.nodes;

/**
 * Tells the windows showing an R object that the object changed in R. The names are plain
 * strings, as R reports them.
 */
public class RObjectUpdateEvent {

    /**
     * The type is not checked against the REnvironmentEvent values; any int is kept.
     */
    private final int type;
    private final String environment;
    /**
     * This is the object's name, not an RObject.
     */
    private final String rObject;

    /**
     * @param type one of the {@code REnvironmentEvent} type values
     */
    public RObjectUpdateEvent(int type, String environment, String rObject) {
        this.type = type;
        this.environment = environment;
        this.rObject = rObject;
    }

    public int getType() {
        return type;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getRObject() {
        return rObject;
    }
}
