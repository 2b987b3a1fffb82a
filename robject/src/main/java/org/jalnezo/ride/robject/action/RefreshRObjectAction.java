/*
 * Action that asks the given R object to refresh itself when triggered.
 */
package org.jalnezo.ride.robject.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jalnezo.ride.environment.nodes.RObject;
import org.openide.awt.ActionID;
import org.openide.awt.ActionRegistration;

@ActionID(category = "File", id = "org.jalnezo.ride.robject.action.RefreshRObjectAction")
@ActionRegistration(displayName = "#CTL_RefreshRObjectAction")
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
