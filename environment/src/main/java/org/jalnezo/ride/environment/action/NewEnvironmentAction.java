package org.jalnezo.ride.environment.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jalnezo.ride.environment.nodes.REnvironmentFactory;
import org.jalnezo.ride.r.connection.RConnectionManager;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotificationLineSupport;
import org.rosuda.REngine.Rserve.RserveException;
import org.openide.awt.ActionID;
import org.openide.awt.ActionRegistration;
import org.openide.awt.ActionReference;

/**
 * Dialog that creates an empty R environment under a name the user gives and attaches it to the
 * search path.
 */
@ActionID(category = "File", id = "org.jalnezo.ride.environment.action.NewEnvironmentAction")
@ActionRegistration(displayName = "#CTL_NewEnvironmentAction")
@ActionReference(path = "Menu/File", position = 10)
public final class NewEnvironmentAction implements ActionListener {

    private NewEnvironmentPanel newEnvironmentPanel;
    private DialogDescriptor d;
    private NotificationLineSupport supp;

    @Override
    public void actionPerformed(ActionEvent e) {
        // A dialog the platform has closed does not come back whole, so each opening builds a new
        // one, with an empty field and no message.
        newEnvironmentPanel = new NewEnvironmentPanel();
        d = new DialogDescriptor(newEnvironmentPanel, "Assign New Environment");
        d.setButtonListener(new DialogListener());
        supp = d.createNotificationLineSupport();
        // With Cancel as the only closing option the dialog stays open when OK is pressed.
        // Validation and R errors can then be shown in its notification line.
        d.setClosingOptions(new Object[]{DialogDescriptor.CANCEL_OPTION});
        DialogDisplayer.getDefault().createDialog(d).setVisible(true);
    }

    private class DialogListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == DialogDescriptor.OK_OPTION) {
                if (newEnvironmentPanel.getEnvironmentName().isEmpty()) {
                    supp.setWarningMessage("Please specify environment name");
                    return;
                }
                try {
                    // Creates the environment with emptyenv() as parent and attaches it under its
                    // own name. It then removes the global variable, and the attached copy stays
                    // on the search path.
                    // The shared connection is asked for each time, since Reload R replaces it.
                    RConnectionManager.createRConnection().eval(newEnvironmentPanel.getEnvironmentName() + " <- new.env(parent = emptyenv()); attach("
                            + newEnvironmentPanel.getEnvironmentName() + "); rm("
                            + newEnvironmentPanel.getEnvironmentName() + ")");
                    // null makes every option close the dialog again, and this happens only once R
                    // has accepted the command.
                    d.setClosingOptions(null);
                    REnvironmentFactory.loadEnvironments(false);
                } catch (RserveException ex) {
                    supp.setErrorMessage("Error while creating environment!");
                    Logger.getLogger(getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
                }
            }
        }
    }

}
