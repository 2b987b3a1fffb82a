/*
 * Carries one change notice through a Lookup: the int type (ROOT, ENVIRONMENT or ROBJECT) says
 * which tree level should rebuild, and the payload fields are filled to match. The ROOT
 * constructor leaves environment and object null. The object constructors also take the
 * environment from the object, so getREnvironment is set for both ENVIRONMENT and ROBJECT events.
 */
package org.jalnezo.ride.environment.nodes;

public class REnvironmentEvent {

    public static int ROOT = 1;
    public static int ENVIRONMENT = 2;
    public static int ROBJECT = 3;

    /**
     * Order values sit in a range apart from the type codes. Only ROBJECT events set one; the
     * other constructors leave order at 0, which matches none of these.
     */
    public static int ASCENDING = 10;
    public static int DESCENDING = 11;
    public static int NATIVEORDER = 12;

    private int type;
    private REnvironment rEnvironment;
    private RObject rObject;
    private int order;

    //ROOT event
    public REnvironmentEvent(int type) {
        this.type = type;
    }

    //ENVIRONMENT type
    public REnvironmentEvent(int type, REnvironment rEnvironment) {
        this.type = type;
        this.rEnvironment = rEnvironment;
    }

    //OBJECT type with default order (ascending)
    public REnvironmentEvent(int type, RObject rObject) {
        this.type = type;
        this.rObject = rObject;
        this.rEnvironment = rObject.getEnvironment();
        this.order = REnvironmentEvent.ASCENDING;
    }

    //OBJECT type with non-default order
    public REnvironmentEvent(int type, RObject rObject, int order) {
        this.type = type;
        this.rObject = rObject;
        this.rEnvironment = rObject.getEnvironment();
        this.order = order;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public REnvironment getREnvironment() {
        return rEnvironment;
    }

    public RObject getRObject() {
        return rObject;
    }

    public int getOrder() {
        return order;
    }

}
