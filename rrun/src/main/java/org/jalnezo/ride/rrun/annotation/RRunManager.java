package org.jalnezo.ride.rrun.annotation;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jalnezo.ride.environment.nodes.REnvironmentFactory;
import org.jalnezo.ride.environment.nodes.RObject;
import org.jalnezo.ride.r.connection.RConnectionManager;
import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.netbeans.editor.BaseDocument;
import org.netbeans.modules.editor.NbEditorUtilities;
import org.openide.cookies.EditorCookie;
import org.openide.loaders.DataObject;
import org.openide.text.Line;
import org.openide.util.Cancellable;
import org.openide.util.RequestProcessor;
import org.openide.util.Task;
import org.openide.util.TaskListener;
import org.openide.windows.IOColorPrint;
import org.openide.windows.IOContainer;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;
import org.openide.windows.OutputEvent;
import org.openide.windows.OutputListener;
import org.openide.windows.OutputWriter;
import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

/**
 * Runs a range of the document line by line against Rserve on one background thread, printing
 * results to a log tab and an output tab.
 */
@SuppressWarnings("PMD.TooManyFields")
public class RRunManager implements Runnable {

    private final JEditorPane editor;
    private final StyledDocument doc;
    private final EditorCookie context;
    private List<? extends Line> lines;
    private final RConnection rConnection;
    private final InputOutput lio; // log shown
    private final OutputWriter loutputWriter;
    private final InputOutput oio; // output shown
    private final OutputWriter ooutputWriter;
    private RequestProcessor RUN_THREAD_POOL;
    private RequestProcessor.Task task;
    private ProgressHandle ph;
    private int selectStart;
    private int selectEnd;
    // Set by the progress's cancel on another thread and read by the worker thread.
    private volatile boolean interrupted;
    // The lines of a statement that is not complete yet; they run together with the next line.
    private String pending = "";

    /**
     * RRunManager constructor
     * 
     * @param rConnection
     *            RConnection: rConnection Object
     * @param editor
     *            JEditorPane: editor instance
     * @param doc
     *            StyledDocument: editor document
     * @param context
     *            EditorCookie: editor context
     */
    public RRunManager(final RConnection rConnection, final JEditorPane editor, final StyledDocument doc,
            final EditorCookie context) {
        this.editor = editor;
        this.doc = doc;
        this.context = context;

        this.rConnection = rConnection;

        // pass the name of the edited file to the connection manager
        final BaseDocument bdoc = (BaseDocument) doc;
        // Assumes the document is a BaseDocument whose stream property is a DataObject; otherwise
        // the cast fails.
        RConnectionManager.setEditorName(((DataObject) bdoc.getProperty(Document.StreamDescriptionProperty)).getPrimaryFile()
                .getName());

        // open output windows for the current logfile
        final DataObject dataObject = NbEditorUtilities.getDataObject(doc);
        // Tabs are named after the file, with .Rlog for errors and .Rlst for output; passing false
        // reuses an existing tab of that name.
        this.lio = IOProvider.getDefault().getIO(dataObject.getName() + ".Rlog", false, new Action[]{}, IOContainer.getDefault());
        this.loutputWriter = this.lio.getOut();
        this.lio.setOutputVisible(false);

        this.oio = IOProvider.getDefault().getIO(dataObject.getName() + ".Rlst", false);
        this.ooutputWriter = this.oio.getOut();
        this.oio.setOutputVisible(false);

    }

    /**
     * Method run
     */
    @Override
    public void run() {
        // Skips the run if the worker thread was interrupted before it started.
        if (Thread.interrupted()) {
            return;
        }

        // run code
        executeCode(this.selectStart, this.selectEnd);
    }

    /**
     * Method handleCancel : marks the run as interrupted when the progress is cancelled
     * 
     * @return boolean: cancel status
     */
    private boolean handleCancel() {
        // Cancelling before the task exists is refused; afterwards the flag is set and checked
        // once per line.
        if (null == this.task) {
            this.interrupted = false;
            return this.interrupted;
        }

        this.interrupted = true;
        return this.interrupted;
    }

    /**
     * Method loadLines. load input file lines
     * 
     * @return List{Line}: lines of input file
     */
    private List<? extends Line> loadLines() {
        final List<Line> alllines = new ArrayList<Line>();
        final Element root = this.doc.getDefaultRootElement();
        // One Line per root element, so list index equals the element index used when running.
        for (int i = 0; i < root.getElementCount(); i++) {
            final Element elem = root.getElement(i);
            final Line line = NbEditorUtilities.getLine(this.doc, elem.getStartOffset(), false);
            alllines.add(line);
        }

        return alllines;
    }

    /**
     * Run the R-Script within editor (Background job while showing progress bar)
     * 
     * @param selectionStart
     *            int: selection start index
     * @param selectionEnd
     *            int: selection end index
     */
    public void runCode(final int selectionStart, final int selectionEnd) {
        this.selectStart = selectionStart;
        this.selectEnd = selectionEnd;

        // A single-thread processor, so lines of one run execute in order.
        this.RUN_THREAD_POOL = new RequestProcessor("Run File Processor", 1);
        this.task = this.RUN_THREAD_POOL.create(this); // the task is not started yet
        this.ph = ProgressHandleFactory.createHandle("File Run ...", new Cancellable() {
            @Override
            public boolean cancel() {
                return handleCancel();
            }
        });
        performTask();
    }

    /**
     * Start the progress handle and schedule the run task
     */
    public void performTask() {
        // The listener is added before scheduling so the progress bar always finishes, even on
        // cancel or early return.
        this.task.addTaskListener(new TaskListener() {
            @Override
            public void taskFinished(final Task task) {
                RRunManager.this.ph.finish();
            }
        });
        this.ph.start();
        this.task.schedule(0);
    }

    /**
     * execute code
     * 
     * @param selectionStart
     *            int: selection start index of document
     * @param selectionEnd
     *            int: selection end index of document
     */
    public void executeCode(final int selectionStart, int selectionEnd) {
        this.ph.progress("Preparing to run file ...");
        this.lines = loadLines();

        this.ph.progress("Running file ...");

        // remove existing error lines
        RAnnotationManager.removeErrorAnnotation(NbEditorUtilities.getFileObject(this.doc).getPath());
        RAnnotationManager.removeWarningAnnotation(NbEditorUtilities.getFileObject(this.doc).getPath());

        // get start and end elements index only iterate selected portion of doc
        final Element root = this.doc.getDefaultRootElement();
        final int startIndex = root.getElementIndex(selectionStart);
        int endIndex = root.getElementIndex(selectionEnd);

        // End offset 0 means "to the end of the document"; an empty document stays at 0 and runs
        // nothing.
        if (selectionEnd == 0) {
            selectionEnd = this.doc.getLength();
            endIndex = root.getElementIndex(selectionEnd);
        }

        // switch to determinate to show progress
        this.ph.switchToDeterminate(endIndex - startIndex);

        // iterate all selected lines
        if (selectionEnd > 0) {
            for (int i = startIndex; i <= endIndex; i++) {
                final Element curElement = root.getElement(i);
                int start = curElement.getStartOffset();
                int end = curElement.getEndOffset();

                // The first and last lines are clipped to the selection, so a partial selection
                // runs only its part.
                if (curElement.getStartOffset() < selectionStart) {
                    start = selectionStart;
                }
                if (curElement.getEndOffset() > selectionEnd) {
                    end = selectionEnd;
                }

                try {
                    // Checked per line; a null connection stops the run before environments are
                    // reloaded.
                    if (this.rConnection == null) {
                        return;
                    }
                    // run each line,
                    runLine(i, this.doc.getText(start, end - start));

                    // when cancel pressed
                    if (this.interrupted) {
                        return;
                    }
                } catch (final BadLocationException ex) {
                    Logger.getLogger(getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
                }

                // increase progress count
                this.ph.progress(i - startIndex);
            }
        }

        // load all environments of Rserve connection
        REnvironmentFactory.loadEnvironments(false);
    }

    /**
     * Method runline. Run each line
     * 
     * @param lineNumber
     *            int: incremental index for current line
     * @param lineText
     *            String: each line R-script code
     */
    private void runLine(final int lineNumber, final String lineText) {
        // Add runAnnotation
        final RRunAnnotation runAnno = new RRunAnnotation();
        try {
            // A line outside the loaded list is logged and still evaluated.
            runAnno.attach(this.lines.get(lineNumber));
        } catch (IndexOutOfBoundsException ex) {
            Logger.getLogger(getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
        }
        String[] outputs;
        final String code = this.pending + StringUtils.chomp(lineText) + "\n";
        try {
            // The text is wrapped so printed output comes back as strings and errors come back as
            // a try-error value instead of a thrown exception; the wrapper closes on a new line so a
            // trailing # comment does not swallow it.
            final REXP rexp = this.rConnection.parseAndEval("try(capture.output(" + code + "),silent=TRUE)");
            this.pending = "";
            // Error text goes to the log and gets an editor mark; otherwise each captured output
            // line is printed.
            if (rexp.inherits("try-error")) {
                // show error
                displayLog(lineNumber, lineText, rexp.asString());
            } else {
                // show output
                outputs = rexp.asStrings();
                for (String output : outputs) {
                    displayOutput(lineNumber, lineText, output);
                }
            }
        } catch (final REngineException ex) {
            // A statement that goes on in the next line waits for it; any other failure, such as
            // a syntax error or a lost connection, is shown like an R error.
            if (isIncomplete(code)) {
                this.pending = code;
            } else {
                this.pending = "";
                Logger.getLogger(getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
                try {
                    displayLog(lineNumber, lineText, ex.getMessage());
                } catch (IOException ioex) {
                    Logger.getLogger(getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ioex));
                }
            }
        } catch (final REXPMismatchException ex) {
            Logger.getLogger(getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
        } catch (IOException ex) {
            Logger.getLogger(getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
        }

        // The running mark is removed even when evaluation failed and was only logged.
        runAnno.detach();
    }

    /**
     * Whether R stops parsing the text only at its end, as for an open bracket or string, so that
     * a later line can complete it. The text is parsed, not run.
     */
    private boolean isIncomplete(final String text) {
        try {
            return this.rConnection.eval("tryCatch({parse(text=" + RObject.rQuote(text)
                    + "); FALSE}, error=function(e) grepl('end of input|INCOMPLETE_STRING', conditionMessage(e)))").asInteger() == 1;
        } catch (final RserveException | REXPMismatchException ex) {
            return false;
        }
    }

    /**
     * Method displayLog: Display the Error-log with dynamic message and errorAnnotation
     * 
     * @param lineNumber
     *            int: line number
     * @param lineText
     *            String: current line text
     * @param logLines
     *            String: current line log
     * @throws IOException : I/O exception
     */
    private void displayLog(final int lineNumber, final String lineText, final String logLines) throws IOException {
        // Empty error text prints nothing and adds no mark.
        if (!logLines.isEmpty()) {
            // A non-breaking space carries the hyperlink back to the source line, since the
            // listener needs printed text.
            IOColorPrint.print(this.lio, "\u00a0", new LogOutListener(lineNumber, lineText, logLines), true, Color.WHITE);
            IOColorPrint.print(this.lio, logLines, Color.RED);
            this.loutputWriter.println();

            final Line curline = this.lines.get(lineNumber);

            final RErrorAnnotation errAnno = new RErrorAnnotation(StringUtils.chomp(logLines));
            errAnno.attach(this.lines.get(lineNumber));

            // add error annotation to manager
            RAnnotationManager.addErrorAnnotation(NbEditorUtilities.getFileObject(this.doc).getPath(), errAnno);

            // remove errAnno when line text changes
            curline.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent ev) {
                    final String type = ev.getPropertyName();
                    if (type == null || type.equals("text")) {
                        errAnno.detach();
                        curline.removePropertyChangeListener(this);
                    }
                }
            });
        }
    }

    /**
     * Display the output of a line with a link back to that line
     * 
     * @param lineNumber
     *            int
     * @param lineText
     *            String
     * @param lstLines
     *            String
     * @throws IOException
     *             : IO exception
     */
    private void displayOutput(final int lineNumber, final String lineText, final String lstLines) throws IOException {
        if (!lstLines.isEmpty()) {
            IOColorPrint.print(this.oio, "\u00a0", new LogOutListener(lineNumber, lineText, lstLines), true, Color.WHITE);
            IOColorPrint.print(this.oio, lstLines, Color.BLACK);
            this.ooutputWriter.println();
        }
    }

    /**
     * Opens the editor line that belongs to a printed log or output entry
     */
    private class LogOutListener implements OutputListener {

        private final int lineNumber;
        private final String lineText;
        private final String logLines;

        /**
         * Constructor
         * 
         * @param lineNumber
         *            int
         * @param lineText
         *            String
         * @param logLines
         *            String
         */
        LogOutListener(final int lineNumber, final String lineText, final String logLines) {
            this.lineNumber = lineNumber;
            this.lineText = lineText;
            this.logLines = logLines;
        }

        @Override
        public void outputLineSelected(final OutputEvent ev) {
            // Do nothing, not supported yet
        }

        @Override
        public void outputLineAction(final OutputEvent ev) {
            // Uses the line list of the latest run; a line index from an older run may point
            // elsewhere.
            final Line editorLine = RRunManager.this.lines.get(this.lineNumber); // show the related editor line
            editorLine.show(Line.ShowOpenType.OPEN, Line.ShowVisibilityType.FOCUS);
        }

        @Override
        public void outputLineCleared(final OutputEvent ev) {
            // Do nothing, not supported yet
        }
    }
}
