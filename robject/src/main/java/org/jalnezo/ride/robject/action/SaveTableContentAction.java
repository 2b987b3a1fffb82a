/*
 * Saves the rows the table currently selects as a new R data frame. It evaluates
 * `subset(as.data.frame(get(name, environment)), condition)` with the table's condition and
 * assigns the result to "<name>_new". It then opens that result in a table window, replacing any
 * window already open under the same name. When R reports an error, a warning dialog is shown and
 * the error is logged, and no window is opened.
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
import org.jalnezo.ride.robject.table.RTable;
import org.jalnezo.ride.robject.table.TableModel;
import org.jalnezo.ride.robject.table.TableValue;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;
import org.rosuda.REngine.Rserve.RserveException;
import org.openide.awt.ActionID;
import org.openide.awt.ActionRegistration;

@ActionID(category = "RTable", id = "org.jalnezo.ride.robject.action.SaveTableContentAction")
@ActionRegistration(displayName = "#CTL_SaveTableContentAction")
public final class SaveTableContentAction implements ActionListener {

    private final RTable context;
    private final TableModel tableModel;
    private RObject robject;

    public SaveTableContentAction(RTable context) {
        this.context = context;
        // The model is cast once at construction, so `context` must use a `TableModel`.
        this.tableModel = (TableModel) context.getModel();
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // The source object is taken from the first cell; a null cell makes this a no-op.
        TableValue value = (TableValue) tableModel.getValueAt(0, 0);
        if (value == null) {
            return;
        }
        robject = value.getColumn().getRObject();
        String indata = "as.data.frame(get(" + RObject.rQuote(robject.getName()) + "," + RObject.rQuote(robject.getEnvironment().getName()) + "))";
        // The target name is the source name plus "_new", inserted into the R code unquoted; for
        // example, "cars" becomes "cars_new".
        String outdata = robject.getName() + "_new";
        // The condition is pasted into the `subset` call as R code exactly as the table holds it,
        // e.g. "speed > 10".
        String condition = context.getTableCondition();

        try {
            robject.getRConnection().eval(outdata + " <- subset(" + indata + ", " + condition + ")");
            // `robject` is reassigned only after `eval` succeeds. The UI runnable then looks up
            // the new object, while the error dialog below still names the source object.
            robject = new RObject(new REnvironment(robject.getRConnection(), ".GlobalEnv"), outdata, "data.frame");

            WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
                @Override
                public void run() {
                    Set<TopComponent> topComponents = TopComponent.getRegistry().getOpened();

                    TableTopComponent tableComponent = null;

                    // Windows are matched on "[environment] name" of the new object; a null
                    // display name never matches.
                    for (TopComponent topComponent : topComponents) {
                        if (topComponent.getDisplayName() == null ? "[" + robject.getEnvironment().getName() + "] " + robject.getName() == null : topComponent.getDisplayName().equals("[" + robject.getEnvironment().getName() + "] " + robject.getName())) {
                            tableComponent = (TableTopComponent) topComponent;
                        }
                    }

                    // A window that is already open for the subset still shows the old rows, so it
                    // is closed and the new subset opened.
                    if (tableComponent != null) {
                        tableComponent.close();
                    }
                    tableComponent = new TableTopComponent();
                    tableComponent.setData(robject);
                    tableComponent.open();

                    tableComponent.requestActive();
                }
            });

        } catch (RserveException ex) {
            // The dialog and the log entry are the only outcome on failure; no window is opened or
            // closed.
            NotifyDescriptor.Message message = new NotifyDescriptor.Message("R reported some issues while subsetting object [" + robject.getEnvironment().getName() + "] " + robject.getName() + ".\nSubset will not be created!", NotifyDescriptor.WARNING_MESSAGE);
            DialogDisplayer.getDefault().notify(message);

            Logger.getLogger(SaveTableContentAction.class.getName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
        }
    }
}
