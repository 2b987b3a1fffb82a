/*
 * Action that asks the given R environment to refresh itself when triggered.
 */
package org.jalnezo.ride.robject.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jalnezo.ride.environment.nodes.REnvironment;
import org.openide.awt.ActionID;
import org.openide.awt.ActionRegistration;

@ActionID(category = "File", id = "org.jalnezo.ride.robject.action.RefreshEnvironmentAction")
@ActionRegistration(displayName = "#CTL_RefreshEnvironmentAction")
public final class RefreshEnvironmentAction implements ActionListener {

    private final REnvironment environment;
    
    public RefreshEnvironmentAction(REnvironment environment) {
        this.environment = environment;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        environment.refresh();
    }
}
