/*
 * Registers a NetBeans action listener that, when fired, calls refresh on the RObject it was built
 * with and passes REnvironmentEvent.NATIVEORDER; RObject does the refresh itself.
 */
package org.jalnezo.ride.robject.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jalnezo.ride.environment.nodes.REnvironmentEvent;
import org.jalnezo.ride.environment.nodes.RObject;
import org.openide.awt.ActionID;
import org.openide.awt.ActionRegistration;

@ActionID(category = "File", id = "org.jalnezo.ride.robject.action.NativeOrderColumnsAction")
@ActionRegistration(displayName = "#CTL_NativeOrderColumnsAction")
public final class NativeOrderColumnsAction implements ActionListener {

    private final RObject robject;

    public NativeOrderColumnsAction(RObject robject) {
        this.robject = robject;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The RObject from the constructor is used as is, so a null one throws here.
        robject.refresh(REnvironmentEvent.NATIVEORDER);
    }
}
