package org.jalnezo.ride.robject.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jalnezo.ride.environment.nodes.RObject;

/**
 * Refreshes one R object when the user asks for it.
 */
public final class RefreshRObjectAction implements ActionListener {

    private final RObject robject;

    public RefreshRObjectAction(RObject robject) {
        this.robject = robject;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        robject.refresh();
    }
}
