/*
 * Opens an R object chosen in the environment tree. Function objects are printed by R into a
 * temporary `.R` file that is opened in an editor. Objects with columns are shown in a table
 * window, and any other object gets a warning dialog. `actionPerformed` creates a one-thread
 * `RequestProcessor`, a task and a progress handle, and `performTask` then starts the handle and
 * schedules `run`. `run` only queues the window work through `invokeWhenUIReady`, so the task, and
 * with it the progress handle, can finish before that work has run.
 */
package org.jalnezo.ride.robject.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jalnezo.ride.environment.nodes.RObject;
import org.jalnezo.ride.robject.TableTopComponent;
import org.jalnezo.ride.robject.table.RTable;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.cookies.EditorCookie;
import org.openide.filesystems.FileAlreadyLockedException;
import org.openide.filesystems.FileLock;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.RequestProcessor;
import org.openide.util.Task;
import org.openide.util.TaskListener;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;
import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.Rserve.RserveException;
import org.openide.awt.ActionID;
import org.openide.awt.ActionRegistration;

@ActionID(category = "File", id = "org.jalnezo.ride.robject.action.OpenRObjectAction")
@ActionRegistration(displayName = "#CTL_OpenRObjectAction")
public class OpenRObjectAction implements ActionListener, Runnable{
    /**
     * These three fields are replaced on each click by `actionPerformed`. `performTask` reads
     * `task` and `ph`, so it must only be called after they are set.
     */
    private RequestProcessor RUN_THREAD_POOL;
    private RequestProcessor.Task task;
    private ProgressHandle ph;
    private final RObject robject;

    public OpenRObjectAction(RObject robject) {
        this.robject = robject;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Each click gets its own processor with throughput 1, so every click's `run` is scheduled
        // independently of earlier clicks.
        RUN_THREAD_POOL = new RequestProcessor("Open Object", 1);
        task = RUN_THREAD_POOL.create(this);
        ph = ProgressHandleFactory.createHandle("Opening object ...");
        performTask();
    }

    @Override
    public void run() {
        // `Thread.interrupted()` also clears the flag; an interrupted task queues no UI work at
        // all.
        if (Thread.interrupted()) return;
        WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
            @Override
            public void run() {

                RTable table = null;

                // The type is compared case-insensitively, so "function" and "Function" also take
                // the editor path.
                if (robject.getType().equalsIgnoreCase("FUNCTION")) {
                    try {
                        // The directory is whatever R's `tempdir()` returns; it is trimmed before
                        // being joined with the file name.
                        String dir = robject.getEnvironment().getRConnection().eval("tempdir()").asString();
                        // Every character other than a letter, digit, dot or hyphen becomes an
                        // underscore. For example, "my fun<-x" becomes "my_fun_-x.R". Different
                        // names can therefore map to the same file.
                        String resolvedPath = FileUtil.normalizePath(dir.trim() + File.separator + robject.getName().replaceAll("[^a-zA-Z0-9.-]", "_") + ".R");

                        // `createData` returns the existing file object when the file is already
                        // there, so reopening a function reuses and overwrites the same file.
                        FileObject resolvedFileObject = FileUtil.createData(new File(resolvedPath));
                        // The listing is written before the `DataObject` lookup, so the editor
                        // opens the freshly printed function rather than an earlier one.
                        setFileContent(resolvedFileObject, robject.getEnvironmentName(), robject.getName());

                        // Now lets open that file!..
                        DataObject d = null;

                        try {
                            d = DataObject.find(resolvedFileObject);
                        } catch (DataObjectNotFoundException ex) {
                            Logger.getLogger(OpenRObjectAction.class.getName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
                        }

                        // The editor support comes from the `DataObject`'s lookup; `open()` shows
                        // the file in an editor window.
                        EditorCookie ec = d.getLookup().lookup(EditorCookie.class);
                        ec.open();
                    } catch (RserveException ex) {
                        Logger.getLogger(OpenRObjectAction.class.getName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
                    } catch (REXPMismatchException ex) {
                        Logger.getLogger(OpenRObjectAction.class.getName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
                    } catch (IOException ex) {
                        Logger.getLogger(OpenRObjectAction.class.getName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
                    }

                } else if (robject.getColumns().isEmpty() == false) {
                    // The open window for this object is found by its display name "[environment]
                    // name". A window with a null display name never matches, because the
                    // concatenated string is never null. If several windows match, the last one
                    // iterated wins, and the cast assumes it is a `TableTopComponent`.
                    Set<TopComponent> topComponents = TopComponent.getRegistry().getOpened();

                    TableTopComponent tableComponent = null;

                    for (TopComponent topComponent : topComponents) {
                        if (topComponent.getDisplayName() == null ? "[" + robject.getEnvironment().getName() + "] " + robject.getName() == null : topComponent.getDisplayName().equals("[" + robject.getEnvironment().getName() + "] " + robject.getName())) {
                            tableComponent = (TableTopComponent) topComponent;
                        }
                    }

                    // An open window for an out-of-sync object is replaced: its table is kept so
                    // the filter and condition can be copied, the window is closed and the flag
                    // cleared. An in-sync open window is only activated.
                    if (tableComponent != null && robject.isOutOfSync()) {
                        table = tableComponent.getTable();
                        tableComponent.close();
                        tableComponent = null;
                        robject.setOutOfSync(false);
                    }

                    // This runs when no window was found, or after the old one was closed above.
                    // In the second case `table` holds the old table, and its row filter and table
                    // condition carry over.
                    if (tableComponent == null) {
                        tableComponent = new TableTopComponent();
                        tableComponent.setData(robject);
                        tableComponent.open();
                        if (table != null) {
                            tableComponent.getTable().setRowFilter((javax.swing.RowFilter) table.getRowFilter());
                            tableComponent.getTable().setTableCondition(table.getTableCondition());
                        }
                    }

                    tableComponent.requestActive();
                } else {

                    // Reached for non-function objects whose column list is empty.
                    NotifyDescriptor.Message message = new NotifyDescriptor.Message("Object [" + robject.getEnvironmentName() + "] " + robject.getName() + " cannot currently be opened.", NotifyDescriptor.WARNING_MESSAGE);
                    DialogDisplayer.getDefault().notify(message);

                }
            }
        });
    }

    public void performTask() {
        // This click's handle, not the one a later click puts in the field.
        final ProgressHandle handle = ph;
        // The listener is added before scheduling, so the finish of this click's task cannot be
        // missed.
        task.addTaskListener(new TaskListener() {
            @Override
            public void taskFinished(Task task) {
                handle.finish();
            }
        });

        ph.start();
        // A delay of 0 queues `run` on this click's processor at once.
        task.schedule(0);
    }

    /**
     * Builds an eight-line banner, then appends R's printed form of the function from
     * `capture.output(get(name, environment))`, one list entry per element of the returned
     * character vector. The lines are written to the file while it is locked.
     */
    private void setFileContent(FileObject fileObject, String environment, String name) throws FileNotFoundException, IOException, RserveException, REXPMismatchException {
        List<String> strFile = new ArrayList<>();
        strFile.add("######################################################################");
        strFile.add("#                         ATTENTION!!!                               #");
        strFile.add("######################################################################");
        strFile.add("#FUNCTION: [" + environment + "] " + name);
        strFile.add("######################################################################");
        strFile.add("#     The content below was generated automatically by resolving     #");
        strFile.add("#     the function above. It is not the function file!               #");
        strFile.add("######################################################################");

        // name and environment go into the R call as quoted string literals.
        REXP rexp = robject.getRConnection().eval("capture.output(get(" + RObject.rQuote(name) + "," + RObject.rQuote(environment) + ") )");
        String[] functionLines = rexp.asStrings();
        for (String value : functionLines) {
            strFile.add(value);
        }

        // Lock the file object (needed to obtain its output stream below).
        FileLock lock = null;
        try {
            lock = fileObject.lock();
        } catch (FileAlreadyLockedException ex) {
            Logger.getLogger(OpenRObjectAction.class.getName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
            // If the file is locked elsewhere, nothing is written; the caller still goes on to
            // open the file with whatever content it already had.
            return;
        }

        try {
            // Write the function listing to the file object.
            final PrintWriter to = new PrintWriter(fileObject.getOutputStream(lock));

            try {
                for (String line : strFile) {
                    to.println(line);
                }
            } finally {
                // Closing the writer flushes the lines and closes the file object's stream before
                // the lock is released.
                to.close();
            }
        } finally {
            // Release the lock (essential in a finally block).
            lock.releaseLock();
        }
    }
}
