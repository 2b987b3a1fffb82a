/*
 * Runs the R table windows end to end against a live Rserve. setUpR creates the people, square, e
 * and big objects in R. Each test drives real actions on the event thread through run, then reads
 * the TopComponent registry, the system clipboard, and the dialogs and notifications recorded by
 * TestDisplayers. Opening is asynchronous, so the helpers poll: window retries for up to about ten
 * seconds until a window with that title shows its last row, and waitDialog does the same for the
 * first recorded dialog. closeWindows empties both records and closes every open window after each
 * test, so tests share only the R objects.
 */
package org.jalnezo.ride.robject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JScrollPane;

import org.jalnezo.ride.environment.nodes.Column;
import org.jalnezo.ride.environment.nodes.REnvironment;
import org.jalnezo.ride.environment.nodes.REnvironmentEvent;
import org.jalnezo.ride.environment.nodes.REnvironmentFactory;
import org.jalnezo.ride.environment.nodes.RObject;
import org.jalnezo.ride.environment.nodes.RObjectUpdateEvent;
import org.jalnezo.ride.r.connection.RConnectionManager;
import org.jalnezo.ride.robject.action.*;
import org.jalnezo.ride.robject.table.RTable;
import org.jalnezo.ride.robject.table.TableValue;
import org.jalnezo.ride.robject.uiutils.CheckListItem;
import org.jdesktop.swingx.JXList;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.NotifyDescriptor;
import org.openide.windows.TopComponent;
import org.rosuda.REngine.Rserve.RConnection;

/**
 * Needs R (Rserve) and a display (DISPLAY, e.g. Xvfb) for the windows and the clipboard.
 */
public class TableTopComponentTest {

    /**
     * One connection, kept for the whole class, that the tests use to set up and query R objects
     * directly.
     */
    private static RConnection r;
    private static REnvironment global;

    @BeforeClass
    public static void setUpR() throws Exception {
        REnvironmentFactory.loadEnvironments(true);
        r = RConnectionManager.createRConnection();
        // Four rows: integer id; character name, including a plus sign and a quote; numeric age
        // with one NA; and score. The tests below rely on these exact values.
        r.eval("people <- data.frame(id = 1:4, name = c('ann', 'bob', 'c+d', \"bob's\"), age = c(31.5, 45, NA, 27), score = c(45, 2, 3, 4))");
        // big is 101 rows by 51 columns holding 1 to 5151 column by column, one row and one column
        // more than the copy-as-code limits the tests check.
        r.eval("square <- function(x) x * x; e <- new.env(); big <- as.data.frame(matrix(1:(51 * 101), 101))");
        // object() looks names up in this first environment of the factory's list.
        global = (REnvironment) REnvironmentFactory.getEnvironments().get(0);
    }

    @After
    public void closeWindows() throws Exception {
        TestDisplayers.DIALOGS.clear();
        TestDisplayers.NOTIFICATIONS.clear();
        // Windows are closed on the event thread, and the test waits until all are closed.
        EventQueue.invokeAndWait(() -> TopComponent.getRegistry().getOpened().forEach(TopComponent::close));
    }

    @Test
    public void opensDataAsTableFunctionAsSourceAndWarnsOtherwise() throws Exception {
        TableTopComponent tc = open("people");
        RTable table = tc.getTable();
        assertEquals(4, table.getRowCount());
        assertEquals("name", table.getModel().getColumnName(1));
        TableValue cell = (TableValue) table.getModel().getValueAt(1, 1);
        assertEquals("bob", cell.getNativeValue());
        assertEquals("character", cell.getColumn().getColumnType());
        // Column 0 (id) reports integer, and the NA age of the third row comes back as the text
        // "NA".
        assertEquals("integer", value(table, 0, 0).getColumn().getColumnType());
        assertEquals("NA", value(table, 2, 2).getNativeValue());
        // Opening an object again returns the window already open.
        assertSame(tc, open("people"));

        // R's temporary directory is where the test expects the function's source file; the loop
        // polls for up to about ten seconds until the body appears.
        String file = r.eval("file.path(tempdir(), 'square.R')").asString();
        run(new OpenRObjectAction(object("square")));
        String source = "";
        for (int i = 0; i < 100 && !source.contains("x * x"); i++) {
            Thread.sleep(100);
            source = Files.exists(Paths.get(file)) ? new String(Files.readAllBytes(Paths.get(file))) : "";
        }
        assertTrue(source, source.contains("#FUNCTION: [.GlobalEnv] square") && source.contains("x * x"));

        run(new OpenRObjectAction(object("e")));
        assertTrue(waitDialog().getMessage().toString().contains("[.GlobalEnv] e cannot currently be opened"));
    }

    @Test
    public void summaryStatisticsIsStoredAndOpened() throws Exception {
        run(new SummaryStatisticsAction(object("people")));
        // The summary is stored in R as people_summary and opened, and its row count must match
        // R's nrow.
        int rows = window("[.GlobalEnv] people_summary").getTable().getRowCount();
        assertEquals(r.eval("nrow(people_summary)").asInteger(), rows);
    }

    @Test
    public void copiesCellsAndCodeButRefusesLargeSelections() throws Exception {
        RTable table = open("people").getTable();
        select(table, 0, 1, 0, 1);
        run(new CopySelectedTableContentAction(table));
        // Each copied row is tab-separated and ends with a tab and a newline, e.g. "1\tann\t\n".
        assertEquals("1\tann\t\n2\tbob\t\n", clipboard());
        run(new CopySelectionAsCodeAction(table));
        // One vector per column, named after the column, then a data frame named after the object
        // with _copy added.
        assertEquals("id <- c(1, 2)\nname <- c('ann', 'bob')\npeople_copy <- data.frame(id, name)\n", clipboard());
        select(table, 3, 3, 1, 1);
        run(new CopySelectionAsCodeAction(table));
        // The quote in bob's is escaped with a backslash inside single quotes.
        assertEquals("name <- c('bob\\'s')\npeople_copy <- data.frame(name)\n", clipboard());

        RTable big = open("big").getTable();
        // The clipboard is primed so that the final check on it can show that a refused copy
        // leaves it untouched.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("before"), null);
        select(big, 0, 100, 0, 50);
        run(new CopySelectionAsCodeAction(big));
        // 101 rows by 51 columns reports columns first; with 50 columns, 101 rows then reports
        // rows. That is the second recorded dialog, because the first was not cleared.
        assertTrue(waitDialog().getMessage().toString().contains("too many columns"));
        select(big, 0, 100, 0, 49);
        run(new CopySelectionAsCodeAction(big));
        assertTrue(TestDisplayers.DIALOGS.get(1).getMessage().toString().contains("too many rows"));
        assertEquals("before", clipboard());
        // 100 rows by 50 columns passes, and column V1 starts 1, 2, 3.
        select(big, 0, 99, 0, 49);
        run(new CopySelectionAsCodeAction(big));
        assertTrue(clipboard().startsWith("V1 <- c(1, 2, 3"));
    }

    @Test
    public void filtersStackIntoConditionThatSavesClearsAndSurvivesReload() throws Exception {
        TableTopComponent tc = open("people");
        RTable table = tc.getTable();
        Image icon = tc.getIcon();
        // Equal values of two columns are both offered.
        select(table, 0, 1, 2, 3);
        run(new FilterTableAction(table));
        assertEquals(5, list(waitDialog()).getElementCount());
        TestDisplayers.DIALOGS.clear();

        // Row 1, column 1 is "bob"; only that row matches, not "bob's". The second filter takes
        // age 45 from the one remaining row and is joined to the first with &.
        filter(table, 1, 1);
        assertEquals(1, table.getRowCount());
        filter(table, 0, 2);
        assertEquals(1, table.getRowCount());
        assertEquals("(name %in% c('bob')) & (age %in% c(45.0))", table.getTableCondition());
        // A filtered table's window shows a different icon.
        assertNotSame(icon, tc.getIcon());
        run(new CopyTableConditionAction(table));
        assertEquals(table.getTableCondition(), clipboard());

        // Save stores only the filtered rows as people_new and opens it, with no dialog.
        run(new SaveTableContentAction(table));
        window("[.GlobalEnv] people_new");
        assertEquals("bob", r.eval("paste(people_new$name, collapse = ',')").asString());
        assertEquals(0, TestDisplayers.DIALOGS.size());

        // Reload opens a new window that keeps the filter condition.
        run(new ReloadDataTableAction(table));
        TableTopComponent reloaded = window("[.GlobalEnv] people");
        assertNotSame(tc, reloaded);
        assertEquals(1, reloaded.getTable().getRowCount());
        assertEquals(table.getTableCondition(), reloaded.getTable().getTableCondition());

        run(new FilterClearTableAction(reloaded.getTable()));
        assertEquals(4, reloaded.getTable().getRowCount());
        assertEquals("", reloaded.getTable().getTableCondition());
        run(new SelectAllTableAction(reloaded.getTable()));
        assertEquals(4, reloaded.getTable().getSelectedRowCount());
        assertEquals(4, reloaded.getTable().getSelectedColumnCount());
        // A value is matched as text, not as a pattern.
        filter(reloaded.getTable(), 2, 1);
        assertEquals(1, reloaded.getTable().getRowCount());

        // "(All)" ticks every item, also those the list never painted.
        RTable big = open("big").getTable();
        // All 101 values of V1 are selected, more than the list paints at once.
        select(big, 0, 100, 0, 0);
        run(new FilterTableAction(big));
        NotifyDescriptor dialog = waitDialog();
        click(list(dialog));
        EventQueue.invokeAndWait(((JButton) dialog.getOptions()[0])::doClick);
        // The values are listed in text order, so 100 comes right after 10 and the list ends with
        // 98 and 99.
        assertTrue(big.getTableCondition(), big.getTableCondition().startsWith("V1 %in% c(1, 10, 100, ")
                && big.getTableCondition().endsWith(", 98, 99)"));
    }

    @Test
    public void updateEventFlagsOpenTableAndNotificationReopensIt() throws Exception {
        TableTopComponent tc = open("people");
        // An environment-level event, another object's name and another environment's people all
        // give no notification.
        global.openedDataRefresh(new RObjectUpdateEvent(REnvironmentEvent.ENVIRONMENT, ".GlobalEnv", "people"));
        global.openedDataRefresh(new RObjectUpdateEvent(REnvironmentEvent.ROBJECT, ".GlobalEnv", "nothing"));
        global.openedDataRefresh(new RObjectUpdateEvent(REnvironmentEvent.ROBJECT, "package:stats", "people"));
        assertEquals(0, TestDisplayers.NOTIFICATIONS.size());

        // An object event naming a column of people gives exactly one notification.
        global.openedDataRefresh(new RObjectUpdateEvent(REnvironmentEvent.ROBJECT, ".GlobalEnv", "people.age"));
        assertEquals(1, TestDisplayers.NOTIFICATIONS.size());
        // Running the notification's action closes the old window and opens a new one; the loop
        // waits for the close.
        ActionListener reopen = TestDisplayers.NOTIFICATIONS.get(0);
        run(reopen);
        for (int i = 0; i < 100 && tc.isOpened(); i++) {
            Thread.sleep(100);
        }
        assertNotSame(tc, window("[.GlobalEnv] people"));
    }

    @Test
    public void selectColumnOpensOrReusesTheTableAndWarnsWithoutVariables() throws Exception {
        RObject people = object("people");
        run(new SelectColumnAction(people.getColumn("age")));
        TableTopComponent tc = window("[.GlobalEnv] people");
        // Selecting age, column 2, selects the whole column, all 4 rows, once the selection has
        // had time to apply.
        Thread.sleep(500);
        assertEquals(2, tc.getTable().getSelectedColumn());
        assertEquals(4, tc.getTable().getSelectedRowCount());
        run(new SelectColumnAction(people.getColumn("name")));
        for (int i = 0; i < 50 && tc.getTable().getSelectedColumn() != 1; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, tc.getTable().getSelectedColumn());
        assertSame(tc, window("[.GlobalEnv] people"));
        // A column the table does not hold selects nothing.
        run(new SelectColumnAction(new Column(people, "gone", "numeric", "", 5, "", "", 0)));
        Thread.sleep(500);
        assertEquals(1, tc.getTable().getSelectedColumn());

        // A column of the environment e gets the same warning as opening e.
        run(new SelectColumnAction(new Column(object("e"), "x", "numeric", "", 1, "", "", 0)));
        assertTrue(waitDialog().getMessage().toString().contains("[.GlobalEnv] e cannot currently be opened"));
    }

    private static void run(ActionListener action) throws Exception {
        // Actions get a null event, so these actions must not read it.
        EventQueue.invokeAndWait(() -> action.actionPerformed(null));
    }

    private static RObject object(String name) {
        RObject found = null;
        for (RObject o : global.getRObjects()) {
            // The last object with the name wins; if none has the name, found stays null.
            found = o.getName().equals(name) ? o : found;
        }
        // getColumns is called once here, with its result discarded, before any action gets the
        // object.
        found.getColumns();
        return found;
    }

    /**
     * Opens the object and waits until the open has run on the event thread too, so no other R
     * call shares the connection with it; a window already open is found before that.
     */
    private static TableTopComponent open(String name) throws Exception {
        run(new OpenRObjectAction(object(name)));
        TableTopComponent window = window("[.GlobalEnv] " + name);
        Thread.sleep(300);
        // An empty task waited on the event thread lets the events already queued behind the open
        // run first.
        EventQueue.invokeAndWait(() -> { });
        return window;
    }

    /** Waits for the opened table window of that title and for its rows. */
    private static TableTopComponent window(String title) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (TopComponent t : TopComponent.getRegistry().getOpened()) {
                RTable table = t instanceof TableTopComponent && title.equals(t.getDisplayName()) ? ((TableTopComponent) t).getTable() : null;
                try {
                    // A non-null first cell in the last model row means the rows have loaded. With
                    // no rows yet the index is -1, and the exception is swallowed so the loop
                    // retries.
                    if (table != null && table.getModel().getValueAt(table.getModel().getRowCount() - 1, 0) != null) {
                        return (TableTopComponent) t;
                    }
                } catch (IndexOutOfBoundsException notYetLoaded) {
                }
            }
            Thread.sleep(100);
        }
        // Reached after 100 tries spaced 100 ms apart.
        throw new AssertionError("no window " + title);
    }

    private static TableValue value(RTable table, int row, int col) {
        return (TableValue) table.getModel().getValueAt(row, col);
    }

    private static void select(RTable table, int row0, int row1, int col0, int col1) throws Exception {
        EventQueue.invokeAndWait(() -> {
            // A row interval and a column interval together select a rectangle of cells.
            table.setRowSelectionInterval(row0, row1);
            table.setColumnSelectionInterval(col0, col1);
        });
    }

    /** Filters on the value in the view cell, ticking it in the dialog. */
    private static void filter(RTable table, int row, int col) throws Exception {
        select(table, row, row, col, col);
        run(new FilterTableAction(table));
        NotifyDescriptor dialog = waitDialog();
        // Cleared so the next waitDialog finds the next dialog at index 0.
        TestDisplayers.DIALOGS.clear();
        JXList list = list(dialog);
        ((CheckListItem) list.getElementAt(1)).setSelected(true);
        list.addSelectionInterval(1, 1);
        EventQueue.invokeAndWait(((JButton) dialog.getOptions()[0])::doClick);
    }

    /** Clicks the list's first row. */
    private static void click(JXList list) throws Exception {
        // A single click at (2, 2), inside the list's first row.
        EventQueue.invokeAndWait(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false)));
    }

    private static JXList list(NotifyDescriptor dialog) {
        // The dialog's message is a container whose second component is a scroll pane around the
        // check list.
        return (JXList) ((JScrollPane) ((java.awt.Container) dialog.getMessage()).getComponent(1)).getViewport().getView();
    }

    private static NotifyDescriptor waitDialog() throws InterruptedException {
        for (int i = 0; i < 100 && TestDisplayers.DIALOGS.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // The assertion fails with "no dialog" when nothing was recorded after about ten seconds.
        assertNotNull("no dialog", TestDisplayers.DIALOGS.isEmpty() ? null : TestDisplayers.DIALOGS.get(0));
        return TestDisplayers.DIALOGS.get(0);
    }

    private static String clipboard() throws Exception {
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }
}
