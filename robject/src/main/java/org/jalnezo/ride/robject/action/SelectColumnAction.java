/*
 * Opens the table of a column's owning object and points its window at that column.
 * `actionPerformed` creates a one-thread `RequestProcessor`, a task and a progress handle, and
 * `performTask` starts the handle and schedules `run`. `run` queues the window work with
 * `invokeWhenUIReady`, and a task listener finishes the handle when `run` returns. An object
 * reporting zero variables gets a warning dialog instead of a window.
 */
package org.jalnezo.ride.robject.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import org.jalnezo.ride.environment.nodes.Column;
import org.jalnezo.ride.environment.nodes.RObject;
import org.jalnezo.ride.robject.TableTopComponent;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.RequestProcessor;
import org.openide.util.Task;
import org.openide.util.TaskListener;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;
import org.openide.awt.ActionID;
import org.openide.awt.ActionRegistration;

@ActionID(category = "File", id = "org.jalnezo.ride.robject.action.SelectColumnAction")
@ActionRegistration(displayName = "#CTL_SelectColumnAction")
public final class SelectColumnAction implements ActionListener, Runnable {

    /**
     * These three fields are replaced on each click; `performTask` uses them, so it must run after
     * `actionPerformed` sets them.
     */
    private RequestProcessor RUN_THREAD_POOL;
    private RequestProcessor.Task task;
    private ProgressHandle ph;
    private final RObject robject;
    private final Column column;

    public SelectColumnAction(Column column) {
        // The owning object is captured once at construction; the zero-variables check uses this
        // copy, while the window code asks the column again.
        this.robject = column.getRObject();
        this.column = column;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Each click gets its own single-thread processor, so its `run` is scheduled independently
        // of earlier clicks.
        RUN_THREAD_POOL = new RequestProcessor("Select Column", 1);
        task = RUN_THREAD_POOL.create(this);
        ph = ProgressHandleFactory.createHandle("Selecting Column ...");
        performTask();
    }

    @Override
    public void run() {
        // An interrupted task returns before queuing any UI work; the call also clears the
        // interrupt flag.
        if (Thread.interrupted()) {
            return;
        }
        WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
            @Override
            public void run() {
                // Only the variable count decides between opening a window and showing the
                // warning.
                if (robject.getRObjectInfos().getNumberOfVariables() != 0) {
                    Set<TopComponent> topComponents = TopComponent.getRegistry().getOpened();

                    TableTopComponent tableComponent = null;

                    for (TopComponent topComponent : topComponents) {
                        // A matching open window is not reloaded; it is only pointed at the
                        // column. Every matching window gets `setColumn`, and the last one
                        // iterated is activated.
                        if (topComponent.getDisplayName() == null ? "[" + column.getEnvironment().getName() + "] " + column.getRObject().getName() == null : topComponent.getDisplayName().equals("[" + column.getEnvironment().getName() + "] " + column.getRObject().getName())) {
                            tableComponent = (TableTopComponent) topComponent;
                            tableComponent.setColumn(column);
                        }
                    }

                    // For a new window the data is set before the column, and both are set before
                    // `open()`.
                    if (tableComponent == null) {
                        tableComponent = new TableTopComponent();
                        tableComponent.setData(column.getRObject());
                        tableComponent.setColumn(column);
                        tableComponent.open();
                    }

                    tableComponent.requestActive();
                } else {
                    NotifyDescriptor.Message message = new NotifyDescriptor.Message("Object [" + robject.getEnvironmentName() + "] " + robject.getName() + " cannot currently be opened.", NotifyDescriptor.WARNING_MESSAGE);
                    DialogDisplayer.getDefault().notify(message);
                }
            }
        });
    }

    public void performTask() {
        // This click's handle, not the one a later click puts in the field.
        final ProgressHandle handle = ph;
        // The listener is registered before scheduling, so the finish of this click's task cannot
        // be missed.
        task.addTaskListener(new TaskListener() {
            @Override
            public void taskFinished(Task task) {
                handle.finish();
            }
        });

        ph.start();
        task.schedule(0);
    }
}
