/*
 * Opens an in-memory R file in a real editor, runs it through the run actions and checks what the
 * output tabs received, which lines carry error annotations and how cancelling ends a run.
 * openDocument loads the environments and registers a listener whose reload events release
 * RELOADED. It then waits until the editor pane is showing. Each run clears the recorded tabs,
 * drains the semaphore, fires the action on the event thread and waits for a permit, because the
 * reload marks the end of a run. Tabs and Tab stand in for the output window, and Kits supplies
 * the editor kit for the R MIME type.
 */
package org.jalnezo.ride.rrun;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.io.Reader;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.swing.JEditorPane;
import javax.swing.text.StyledDocument;

import org.jalnezo.ride.environment.nodes.REnvironmentEvent;
import org.jalnezo.ride.environment.nodes.REnvironmentFactory;
import org.jalnezo.ride.filetype.RDataObject;
import org.jalnezo.ride.rrun.action.RRunAction;
import org.jalnezo.ride.rrun.action.RRunFromLineAction;
import org.jalnezo.ride.rrun.action.RRunToLineAction;
import org.netbeans.api.editor.mimelookup.MimePath;
import org.netbeans.editor.AnnotationDesc;
import org.netbeans.editor.BaseDocument;
import org.netbeans.modules.editor.NbEditorKit;
import org.netbeans.modules.progress.spi.Controller;
import org.netbeans.modules.progress.spi.InternalHandle;
import org.netbeans.spi.editor.mimelookup.MimeDataProvider;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.cookies.EditorCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ServiceProvider;
import org.openide.windows.IOColorPrint;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;
import org.openide.windows.OutputListener;
import org.openide.windows.OutputWriter;

/**
 * Runs an R document through the run actions against a real Rserve; the output tabs are recorded
 * by a test IOProvider. Needs a display (Xvfb): the editor opens in a window.
 */
public class RRunTest {

    private static final String TEXT = "print(\"one\")\nx9 <- 41 + 1  # assign\nprint(x9)\nstop(\"boom\")\n"
            + "{Sys.sleep(1); print(\"five\")}\nprint(\"six\")\nf9 <- function(a) { # twice\n  a * 2\n}\nprint(f9(3))\nx9 <- )\n";
    /**
     * Starts with no permits, and each reload event adds one.
     */
    private static final Semaphore RELOADED = new Semaphore(0);
    private static Lookup.Result<REnvironmentEvent> reloads;
    private static RDataObject data;
    private static JEditorPane pane;
    private static StyledDocument doc;

    @BeforeClass
    public static void openDocument() throws Exception {
        assertTrue(REnvironmentFactory.loadEnvironments(true));
        reloads = new REnvironmentFactory().getLookup().lookupResult(REnvironmentEvent.class);
        // The result is queried once before the listener is added, so that later changes are
        // reported to it.
        reloads.allInstances();
        reloads.addLookupListener(ev -> RELOADED.release());
        // The tests look up the output tabs under the names t.Rlst and t.Rlog, which contain this
        // file name.
        FileObject fo = FileUtil.createMemoryFileSystem().getRoot().createData("t.R");
        try (java.io.OutputStream os = fo.getOutputStream()) {
            os.write(TEXT.getBytes("UTF-8"));
        }
        data = (RDataObject) DataObject.find(fo);
        EditorCookie ec = data.getLookup().lookup(EditorCookie.class);
        EventQueue.invokeAndWait(ec::open);
        // the pane is asked for only once the editor has shown it, as the actions are in the program
        for (int i = 0; i < 100 && !edt(() -> showsPane(Frame.getFrames())); i++) {
            // The loop polls at most 100 times at 100 ms, about ten seconds, and each check runs
            // on the event thread.
            Thread.sleep(100);
        }
        pane = edt(ec::getOpenedPanes)[0];
        doc = ec.getDocument();
    }

    /**
     * Walks the component tree depth first and returns true as soon as any JEditorPane in it is
     * showing. Because && binds tighter than ||, a showing pane matches; otherwise any container
     * is searched.
     */
    private static boolean showsPane(Component[] components) {
        for (Component c : components) {
            if (c instanceof JEditorPane && c.isShowing() || c instanceof Container && showsPane(((Container) c).getComponents())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the callable on the event thread and blocks until it is done. An exception it throws
     * comes back from get wrapped in an ExecutionException.
     */
    private static <T> T edt(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        EventQueue.invokeAndWait(task);
        return task.get();
    }

    /** Selects, runs the action as the menu does and waits for the reload that ends the run. */
    private static void run(Callable<ActionListener> action, int start, int end) throws Exception {
        EventQueue.invokeAndWait(() -> pane.select(start, end));
        // Clearing the tabs and draining leftover permits before firing keeps an earlier run's
        // output or reload from satisfying this run's checks.
        Tabs.TABS.clear();
        RELOADED.drainPermits();
        ActionListener listener = edt(action);
        EventQueue.invokeAndWait(() -> listener.actionPerformed(null));
        // A run that never reloads fails the test after 20 seconds.
        assertTrue("environments reloaded after the run", RELOADED.tryAcquire(20, TimeUnit.SECONDS));
    }

    /**
     * Start offset of a zero-based line. For example, line(1) is 13 after the 13 characters of
     * print("one") and its newline, and line(2) is 36.
     */
    private static int line(int index) {
        return doc.getDefaultRootElement().getElement(index).getStartOffset();
    }

    /**
     * Returns null when the zero-based line has no annotation.
     */
    private static AnnotationDesc mark(int line) {
        return ((BaseDocument) doc).getAnnotations().getActiveAnnotation(line);
    }

    @Test
    public void runPrintsOutputErrorsAndMarksTheFailingLine() throws Exception {
        run(() -> new RRunAction(data), 0, 0);
        Tab lst = Tabs.TABS.get("t.Rlst");
        // The failing stop line and the unparsable last line print nothing here, yet the run goes
        // on past both.
        assertEquals("\u00a0[1] \"one\"\n\u00a0[1] 42\n\u00a0[1] \"five\"\n\u00a0[1] \"six\"\n\u00a0[1] 6\n", lst.text.toString());
        assertTrue(Tabs.TABS.get("t.Rlog").red.toString().contains("boom"));
        assertEquals("org-jalnezo-ride-rrun-annotation-RErrorAnnotation", mark(3).getAnnotationType());
        // a statement over three lines runs as one; a line R cannot parse is shown and marked
        assertTrue(Tabs.TABS.get("t.Rlog").red.toString().contains("syntax error"));
        assertEquals("org-jalnezo-ride-rrun-annotation-RErrorAnnotation", mark(10).getAnnotationType());
        assertNull(mark(2));

        // a printed line leads back to its editor line
        EventQueue.invokeAndWait(() -> pane.setCaretPosition(0));
        lst.links.get(1).outputLineAction(null);
        // The caret moves asynchronously, so this polls for up to five seconds.
        for (int i = 0; i < 50 && pane.getCaretPosition() != line(2); i++) {
            Thread.sleep(100);
        }
        assertEquals(line(2), pane.getCaretPosition());

        // a selection runs only its text (the second line's assignment and the third line);
        // the next run removes the previous error mark
        run(() -> new RRunAction(data), line(1), line(2) + 9);
        assertEquals("\u00a0[1] 42\n", Tabs.TABS.get("t.Rlst").text.toString());
        assertEquals("", Tabs.TABS.get("t.Rlog").text.toString());
        assertNull(mark(3));
    }

    @Test
    public void runFromAndToLineTakeTheWholeCaretLine() throws Exception {
        // the caret stands inside the assignment, then inside print(x9)
        run(() -> new RRunFromLineAction(data), line(1) + 3, line(1) + 3);
        assertEquals("\u00a0[1] 42\n\u00a0[1] \"five\"\n\u00a0[1] \"six\"\n\u00a0[1] 6\n", Tabs.TABS.get("t.Rlst").text.toString());
        run(() -> new RRunToLineAction(data), line(2) + 3, line(2) + 3);
        assertEquals("\u00a0[1] \"one\"\n\u00a0[1] 42\n", Tabs.TABS.get("t.Rlst").text.toString());
        assertEquals("", Tabs.TABS.get("t.Rlog").text.toString());
    }

    @Test
    public void cancelStopsAfterTheCurrentLine() throws Exception {
        // run cannot be used here because a cancelled run sends no reload to wait for.
        EventQueue.invokeAndWait(() -> pane.select(0, 0));
        Tabs.TABS.clear();
        RELOADED.drainPermits();
        EventQueue.invokeAndWait(() -> new RRunAction(data).actionPerformed(null));
        // Red text in the log means the stop line has failed. The loop waits at most about two
        // seconds for it.
        for (int i = 0; i < 100 && Tabs.TABS.get("t.Rlog").red.length() == 0; i++) {
            Thread.sleep(20);
        }
        // the error line is done, the sleeping line runs: cancel as the progress bar does
        InternalHandle handle = null;
        // The inner loop keeps the last running handle it finds and retries every 10 ms until one
        // appears.
        for (int i = 0; i < 100 && handle == null; i++) {
            for (InternalHandle h : Controller.getDefault().getModel().getHandles()) {
                handle = h.getState() == InternalHandle.STATE_RUNNING ? h : handle;
            }
            Thread.sleep(10);
        }
        handle.requestCancel();
        for (int i = 0; i < 100 && handle.getState() != InternalHandle.STATE_FINISHED; i++) {
            Thread.sleep(50);
        }
        assertEquals(InternalHandle.STATE_FINISHED, handle.getState());
        assertEquals("\u00a0[1] \"one\"\n\u00a0[1] 42\n\u00a0[1] \"five\"\n", Tabs.TABS.get("t.Rlst").text.toString());
        assertFalse("no reload after a cancelled run", RELOADED.tryAcquire(1, TimeUnit.SECONDS));
    }

    /** The document's editor kit, as the R editor module would give it. */
    @ServiceProvider(service = MimeDataProvider.class)
    public static final class Kits implements MimeDataProvider {
        @Override
        public Lookup getLookup(MimePath path) {
            // Gives the R kit only for the R MIME type and an empty lookup for any other path.
            return RDataObject.R_MIME_TYPE.equals(path.getPath()) ? Lookups.singleton(new RKit()) : Lookup.EMPTY;
        }
    }

    public static final class RKit extends NbEditorKit {
        @Override
        public String getContentType() {
            return RDataObject.R_MIME_TYPE;
        }
    }

    /** Output tabs by name, recording their text, links and red text. */
    @ServiceProvider(service = IOProvider.class, position = 1)
    public static final class Tabs extends IOProvider {
        /**
         * Static and shared by all tests. computeIfAbsent returns the same Tab for repeated
         * requests of a name, whatever newIO says.
         */
        static final Map<String, Tab> TABS = new ConcurrentHashMap<>();

        @Override
        public InputOutput getIO(String name, boolean newIO) {
            return TABS.computeIfAbsent(name, n -> new Tab());
        }

        @Override
        public OutputWriter getStdOut() {
            return null;
        }
    }

    /**
     * Color printing arrives through print and is appended to text, and to red as well when the
     * color is red. Of the writer's methods only println() adds to text; println with a listener
     * is dropped, and plain writes go to a StringWriter that is never read.
     */
    static final class Tab extends IOColorPrint implements InputOutput, Lookup.Provider {
        final StringBuffer text = new StringBuffer();
        final StringBuffer red = new StringBuffer();
        final List<OutputListener> links = new CopyOnWriteArrayList<>();
        /**
         * Both getOut and getErr return this one writer, so output and errors share a single
         * recorded text.
         */
        final OutputWriter out = new OutputWriter(new StringWriter()) {
            @Override
            public void println() {
                text.append('\n');
            }

            @Override
            public void println(String s, OutputListener l) {
            }

            @Override
            public void reset() {
            }
        };

        /**
         * Only Color.RED itself counts as red; text in any other color is recorded in text alone.
         */
        @Override
        protected void print(CharSequence s, OutputListener l, boolean important, Color c) {
            text.append(s);
            if (l != null) {
                links.add(l);
            }
            if (Color.RED.equals(c)) {
                red.append(s);
            }
        }

        @Override
        public Lookup getLookup() {
            // The lookup holds the tab itself, so code that looks up IOColorPrint in it gets this
            // object.
            return Lookups.singleton(this);
        }

        @Override
        public OutputWriter getOut() {
            return out;
        }

        @Override
        public OutputWriter getErr() {
            return out;
        }

        @Override
        public Reader getIn() {
            return null;
        }

        @Override
        public Reader flushReader() {
            return null;
        }

        @Override
        public void closeInputOutput() {
        }

        @Override
        public boolean isClosed() {
            // Tabs never report being closed, so the same Tab is handed out again on the next run.
            return false;
        }

        @Override
        public void setOutputVisible(boolean value) {
        }

        @Override
        public void setErrVisible(boolean value) {
        }

        @Override
        public void setInputVisible(boolean value) {
        }

        @Override
        public void select() {
        }

        @Override
        public boolean isErrSeparated() {
            return false;
        }

        @Override
        public void setErrSeparated(boolean value) {
        }

        @Override
        public boolean isFocusTaken() {
            return false;
        }

        @Override
        public void setFocusTaken(boolean value) {
        }
    }
}
