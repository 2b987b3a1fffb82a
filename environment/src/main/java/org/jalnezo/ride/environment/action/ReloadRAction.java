package org.jalnezo.ride.environment.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jalnezo.ride.environment.nodes.REnvironmentFactory;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.util.RequestProcessor;
import org.openide.util.Task;
import org.openide.util.TaskListener;
import org.openide.awt.ActionID;
import org.openide.awt.ActionRegistration;
import org.openide.awt.ActionReference;

/**
 * Reloads all environments on a single-thread RequestProcessor while showing a progress indicator.
 */
@ActionID(category = "File", id = "org.jalnezo.ride.environment.action.ReloadRAction")
@ActionRegistration(displayName = "#CTL_ReloadRAction")
@ActionReference(path = "Menu/File", position = 20)
public final class ReloadRAction implements ActionListener, Runnable {

    // One processor for all clicks, so a second reload waits for the first to end.
    private static final RequestProcessor RUN_THREAD_POOL = new RequestProcessor("R Reloader Processor", 1);
    private RequestProcessor.Task task;
    private ProgressHandle ph;
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // Each click gets a new task and progress handle.
        task = RUN_THREAD_POOL.create(this);
        ph = ProgressHandleFactory.createHandle("Reloading R ...");
        performTask();
    }

    @Override
    public void run() {
        // Skips the reload if the thread was interrupted before the task started.
        if (Thread.interrupted()) {
            return;
        }
        REnvironmentFactory.loadEnvironments(true);
    }
    
    public void performTask() {
        // The listener is added before scheduling, so finish() is not missed when the task ends
        // quickly. It finishes this click's handle, not the one a later click puts in the field.
        final ProgressHandle handle = ph;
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
