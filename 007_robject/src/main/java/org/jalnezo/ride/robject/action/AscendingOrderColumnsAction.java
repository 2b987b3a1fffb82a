package org.jalnezo.ride.robject.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jalnezo.ride.environment.nodes.REnvironmentEvent;
import org.jalnezo.ride.environment.nodes.RObject;

/**
 * Passes REnvironmentEvent.ASCENDING to the object's refresh. This class holds no ordering logic
 * of its own.
 */
public final class AscendingOrderColumnsAction implements ActionListener {

    private final RObject robject;

    public AscendingOrderColumnsAction(RObject robject) {
        this.robject = robject;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        robject.refresh(REnvironmentEvent.ASCENDING);
    }
}
