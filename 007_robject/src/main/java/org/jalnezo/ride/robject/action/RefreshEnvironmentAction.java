package org.jalnezo.ride.robject.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jalnezo.ride.environment.nodes.REnvironment;

/**
 * Refreshes an R environment when the user asks for it.
 */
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
