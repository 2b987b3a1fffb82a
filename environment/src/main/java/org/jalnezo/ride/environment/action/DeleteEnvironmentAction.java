/*
 * Asks the user to confirm, then detaches an R environment from the search path over that
 * environment's own connection and reloads the environment list. An Rserve error is shown in an
 * error dialog and logged as a warning with its stack trace.
 */
package org.jalnezo.ride.environment.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jalnezo.ride.environment.nodes.REnvironment;
import org.jalnezo.ride.environment.nodes.REnvironmentFactory;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.rosuda.REngine.Rserve.RserveException;
import org.openide.awt.ActionID;
import org.openide.awt.ActionRegistration;

@ActionID(category = "File", id = "org.jalnezo.ride.environment.action.DeleteEnvironmentAction")
@ActionRegistration(displayName = "#CTL_DeleteEnvironmentAction")
public final class DeleteEnvironmentAction implements ActionListener {

    private final REnvironment environment;

    /**
     * Taking the REnvironment in the constructor makes this a context action: the platform builds
     * it with the environment from the current selection.
     */
    public DeleteEnvironmentAction(REnvironment environment) {
        this.environment = environment;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        NotifyDescriptor d = new NotifyDescriptor.Confirmation("Are you sure you want to remove the environment named "
                + environment.getName() + "?", "Remove Environment", NotifyDescriptor.OK_CANCEL_OPTION);
        if (DialogDisplayer.getDefault().notify(d) == NotifyDescriptor.OK_OPTION) {
            try {
                // The name goes into the R call unquoted, as a symbol; an environment named myEnv
                // gives detach(myEnv).
                environment.getRConnection().eval("detach(" + environment.getName() + ")");
                // Reached only when detach succeeded; after an error the list is not reloaded.
                REnvironmentFactory.loadEnvironments(false);
            } catch (RserveException ex) {
                NotifyDescriptor.Message message = new NotifyDescriptor.Message("R reported some issues while deleting environment "
                        + environment.getName(), NotifyDescriptor.ERROR_MESSAGE);
                DialogDisplayer.getDefault().notify(message);
                Logger.getLogger(getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
            }
        }
    }
}
