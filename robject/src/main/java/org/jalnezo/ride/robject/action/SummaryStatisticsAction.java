/*
 * Computes R's `summary()` of the object and stores it as a data frame named "<name>_summary". A
 * data-frame object for that name in ".GlobalEnv" is then shown in a table window. For example,
 * "cars" yields "cars_summary". If a window with that display name is already open, it is only
 * activated, even though the R object was just recomputed. R errors produce a warning dialog and a
 * log entry.
 */
package org.jalnezo.ride.robject.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jalnezo.ride.environment.nodes.REnvironment;
import org.jalnezo.ride.environment.nodes.RObject;
import org.jalnezo.ride.robject.TableTopComponent;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;
import org.rosuda.REngine.Rserve.RserveException;
import org.openide.awt.ActionID;
import org.openide.awt.ActionRegistration;

@ActionID(category = "File", id = "org.jalnezo.ride.robject.action.SummaryStatisticsAction")
@ActionRegistration(displayName = "#CTL_SummaryStatisticsAction")
public final class SummaryStatisticsAction implements ActionListener {

    private final RObject robject;
    /**
     * Replaced on each click and read later by the queued UI runnable.
     */
    private RObject data;

    public SummaryStatisticsAction(RObject robject) {
        this.robject = robject;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            String outdata = robject.getName() + "_summary";
            // The source name and environment go in as quoted literals, while the target name is
            // used unquoted as the assignment target.
            robject.getRConnection().eval(outdata + " <- as.data.frame(summary(get(" + RObject.rQuote(robject.getName()) + "," + RObject.rQuote(robject.getEnvironment().getName()) + ")))");
            // The result is described as a data frame in ".GlobalEnv", and the window lookup below
            // uses that object's environment name and name.
            data = new RObject(new REnvironment(robject.getRConnection(), ".GlobalEnv"), outdata, "data.frame");

            WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
                @Override
                public void run() {
                    Set<TopComponent> topComponents = TopComponent.getRegistry().getOpened();

                    TableTopComponent tableComponent = null;

                    for (TopComponent topComponent : topComponents) {
                        // A window with a null display name never matches, since the concatenated
                        // string is never null.
                        if (topComponent.getDisplayName() == null ? "[" + data.getEnvironment().getName() + "] " + data.getName() == null : topComponent.getDisplayName().equals("[" + data.getEnvironment().getName() + "] " + data.getName())) {
                            tableComponent = (TableTopComponent) topComponent;
                        }
                    }

                    if (tableComponent == null) {
                        tableComponent = new TableTopComponent();
                        tableComponent.setData(data);
                        tableComponent.open();
                    }

                    tableComponent.requestActive();
                }
            });

        } catch (RserveException ex) {
            // Reached only when `eval` throws; no window is opened or activated then.
            NotifyDescriptor.Message message = new NotifyDescriptor.Message("R reported some issues while getting summary statistics for object " + robject.getName() + ".\nStatistics may not be calculated!", NotifyDescriptor.WARNING_MESSAGE);
            DialogDisplayer.getDefault().notify(message);

            Logger.getLogger(SummaryStatisticsAction.class.getName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
        }
    }
}
