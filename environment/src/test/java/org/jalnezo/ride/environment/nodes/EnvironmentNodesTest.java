/*
 * Runs the environment tree against a live R session. The tests act on nodes, actions and dialogs,
 * then ask R directly, through the shared connection, whether search() and the environments
 * changed as expected. child, names and values walk the node tree by display name. lastDialog,
 * field and pressOk drive the dialogs recorded in TestDialogs, and exists queries a single
 * environment without inheritance. All tests share the one session opened by connect, so each
 * names its R objects with its own prefix, v2 to v9, and reloadRStartsANewSession replaces the
 * session outright.
 */
package org.jalnezo.ride.environment.nodes;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.jalnezo.ride.environment.action.DeleteEnvironmentAction;
import org.jalnezo.ride.environment.action.NewEnvironmentAction;
import org.jalnezo.ride.environment.action.ReloadRAction;
import org.jalnezo.ride.r.connection.RConnectionManager;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.DialogDescriptor;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.datatransfer.PasteType;
import org.rosuda.REngine.Rserve.RConnection;

public class EnvironmentNodesTest {

    @BeforeClass
    public static void connect() {
        // The assertion makes the whole class fail at once when R cannot be reached or the
        // environments cannot be loaded.
        assertTrue(REnvironmentFactory.loadEnvironments(true));
    }

    /** The environments and the root's nodes are R's search path. */
    @Test
    public void listsTheSearchPath() throws Exception {
        List<String> names = new ArrayList<>();
        for (Object environment : REnvironmentFactory.getEnvironments()) {
            names.add(((REnvironment) environment).getName());
        }
        assertTrue(names.contains(".GlobalEnv") && names.contains("package:base"));
        // The root's children must match search() exactly, order included.
        assertEquals(asList(r().eval("search()").asStrings()), names(root()));
    }

    /** An environment lists its objects, an object its columns. */
    @Test
    public void listsObjectsAndColumns() throws Exception {
        // The columns are created as b, a, C and must list as a, b, C: the factory's default is
        // ascending and case-insensitive.
        r().eval("v2 <- data.frame(b = 1:2, a = c('x', 'y'), C = c(1.5, 2))");
        Node object = child(env(".GlobalEnv"), "v2");
        assertEquals("data.frame", object.getLookup().lookup(RObject.class).getType());
        assertEquals(asList("a", "b", "C"), names(object));
        // In R, 1:2 is an integer vector, so column b reports integer.
        assertEquals("integer", child(object, "b").getLookup().lookup(Column.class).getColumnType());
    }

    @Test
    public void propertySheetsShowTheirValues() throws Exception {
        r().eval("v3 <- data.frame(x = 1.5)");
        // The root's R_HOME property must equal what R itself reports from Sys.getenv.
        assertEquals(asList(r().eval("Sys.getenv('R_HOME')").asString()), values(root(), "R_HOME"));
        Node environment = env(".GlobalEnv");
        assertEquals(asList(".GlobalEnv"), values(environment, null));
        Node object = child(environment, "v3");
        assertEquals(asList(".GlobalEnv", "v3", "data.frame"), values(object, null));
        // Each level repeats its parents' values first: the environment, then object name and
        // type, then column name and type.
        assertEquals(asList(".GlobalEnv", "v3", "data.frame", "x", "numeric"), values(child(object, "x"), null));
    }

    /**
     * An empty name is refused in the dialog, a name creates and lists the environment, and
     * the next opening starts empty.
     */
    @Test
    public void newEnvironmentAttachesIt() throws Exception {
        NewEnvironmentAction action = new NewEnvironmentAction();
        action.actionPerformed(null);
        DialogDescriptor dialog = lastDialog();
        // The empty name leaves the same descriptor open with a warning, and the next pressOk on
        // it still creates the environment.
        pressOk(dialog, "");
        assertEquals("Please specify environment name", dialog.getNotificationLineSupport().getWarningMessage());
        pressOk(dialog, "v4env");
        assertTrue(asList(r().eval("search()").asStrings()).contains("v4env"));
        assertTrue(names(root()).contains("v4env"));

        // A second opening must show a cleared field and no warning left over from the refused
        // empty name.
        action.actionPerformed(null);
        DialogDescriptor second = lastDialog();
        assertEquals("", field(second).getText());
        assertNull(second.getNotificationLineSupport().getWarningMessage());
        pressOk(second, "v4two");
        assertTrue(names(root()).containsAll(asList("v4env", "v4two")));
    }

    @Test
    public void deleteEnvironmentDetachesIt() throws Exception {
        r().eval("attach(new.env(), name = 'v5env')");
        // The environment was attached directly in R, so the factory is loaded again before the
        // tree can show it.
        REnvironmentFactory.loadEnvironments(false);
        new DeleteEnvironmentAction(env("v5env").getLookup().lookup(REnvironment.class)).actionPerformed(null);
        assertFalse(asList(r().eval("search()").asStrings()).contains("v5env"));
        assertFalse(names(root()).contains("v5env"));
    }

    /** A new R session, the tree rebuilt on it, and actions made before use it. */
    @Test
    public void reloadRStartsANewSession() throws Exception {
        RConnection before = r();
        before.eval("v6 <- 1");
        new NewEnvironmentAction().actionPerformed(null);
        // The dialog is opened on the old session and answered after the reload, so the action
        // must create v6env in the new session.
        DialogDescriptor dialog = lastDialog();
        new ReloadRAction().run();
        assertNotSame(before, r());
        // v6 was assigned in the old session and must not survive into the new one.
        assertFalse(exists("v6", ".GlobalEnv"));
        assertEquals(asList(r().eval("search()").asStrings()), names(root()));
        pressOk(dialog, "v6env");
        assertTrue(names(root()).contains("v6env"));
    }

    /** Rename, delete, copy and move onto an environment and onto an object. */
    @Test
    public void renamesDeletesCopiesAndMovesObjects() throws Exception {
        r().eval("v8a <- 1; v8b <- 2; v8c <- 3; attach(new.env(), name = 'v8env')");
        REnvironmentFactory.loadEnvironments(false);
        Node global = env(".GlobalEnv");
        // Renaming a node renames the object in R, and destroying a node removes the object from
        // its environment.
        child(global, "v8a").setName("v8r");
        child(global, "v8b").destroy();
        assertTrue(exists("v8r", ".GlobalEnv") && !exists("v8a", ".GlobalEnv") && !exists("v8b", ".GlobalEnv"));

        // Pasting a copy into the object's own environment keeps the original and adds v8r_copy.
        paste(global, child(global, "v8r").clipboardCopy());
        assertTrue(exists("v8r_copy", ".GlobalEnv") && exists("v8r", ".GlobalEnv"));
        Node target = env("v8env");
        paste(target, child(global, "v8r").clipboardCut());
        assertTrue(exists("v8r", "v8env") && !exists("v8r", ".GlobalEnv"));
        Node onto = child(target, "v8r");
        // Pasting onto an object node targets that object's environment. A copy gets _copy
        // appended even there, so v8r_copy arrives as v8r_copy_copy, while a cut keeps the name.
        paste(onto, child(global, "v8r_copy").clipboardCopy());
        assertTrue(exists("v8r_copy_copy", "v8env"));
        paste(onto, child(global, "v8c").clipboardCut());
        assertTrue(exists("v8c", "v8env") && !exists("v8c", ".GlobalEnv"));
        // After these pastes v8env holds exactly these three objects, listed in ascending name
        // order.
        assertEquals(asList("v8c", "v8r", "v8r_copy_copy"), names(target));
    }

    @Test
    public void ordersColumns() throws Exception {
        r().eval("v9 <- data.frame(b = 1, C = 2, a = 3)");
        Node object = child(env(".GlobalEnv"), "v9");
        RObject rObject = object.getLookup().lookup(RObject.class);
        // Case-insensitive order puts C last when ascending and first when descending. NATIVEORDER
        // gives back the data frame's own order, b, C, a.
        assertEquals(asList("a", "b", "C"), names(object));
        rObject.refresh(REnvironmentEvent.DESCENDING);
        assertEquals(asList("C", "b", "a"), names(object));
        rObject.refresh(REnvironmentEvent.NATIVEORDER);
        assertEquals(asList("b", "C", "a"), names(object));
        rObject.refresh(REnvironmentEvent.ASCENDING);
        assertEquals(asList("a", "b", "C"), names(object));
    }

    /**
     * One node per class, a function's arguments without its body, an empty environment as a
     * leaf until it holds an object, and a move onto the object's own environment keeping it.
     */
    @Test
    public void branchesOfTheTree() throws Exception {
        r().eval("vo <- factor('a', ordered = TRUE); vf <- function(x, y = 2) x; attach(new.env(), name = 'vempty')");
        REnvironmentFactory.loadEnvironments(false);
        Node global = env(".GlobalEnv");
        List<String> types = new ArrayList<>();
        for (Node node : global.getChildren().getNodes(true)) {
            if (node.getDisplayName().equals("vo")) {
                types.add(node.getLookup().lookup(RObject.class).getType());
            }
        }
        // An ordered factor has the class c("ordered", "factor"), so vo appears as two nodes, one
        // per class, most specific first.
        assertEquals(asList("ordered", "factor"), types);
        Node function = child(global, "vf");
        assertEquals(asList("x", "y"), names(function));
        assertNull(child(function, "x").getActions(true));

        Node empty = env("vempty");
        assertTrue(empty.isLeaf());
        r().eval("assign('vin', 1, envir = as.environment('vempty'))");
        // The environment stays a leaf until it is refreshed after R has added vin.
        empty.getLookup().lookup(REnvironment.class).refresh();
        assertEquals(asList("vin"), names(empty));

        paste(global, child(global, "vf").clipboardCut());
        assertTrue(exists("vf", ".GlobalEnv"));
    }

    /** R errors: an error line, an error dialog, a warning, and an object R cannot list as a leaf. */
    @Test
    public void rErrorsAreShown() throws Exception {
        new NewEnvironmentAction().actionPerformed(null);
        DialogDescriptor dialog = lastDialog();
        pressOk(dialog, "1bad");
        // The failure for 1bad is shown on the dialog's own error line, while the failed delete
        // below opens a separate error dialog.
        assertEquals("Error while creating environment!", dialog.getNotificationLineSupport().getErrorMessage());

        new DeleteEnvironmentAction(env(".GlobalEnv").getLookup().lookup(REnvironment.class)).actionPerformed(null);
        assertEquals(NotifyDescriptor.ERROR_MESSAGE, lastDialog().getMessageType());
        // Destroying an object in a package environment leaves it in place and shows a warning
        // instead.
        child(env("package:datasets"), "cars").destroy();
        assertEquals(NotifyDescriptor.WARNING_MESSAGE, lastDialog().getMessageType());
        assertTrue(exists("cars", "package:datasets"));

        r().eval("venv <- new.env()");
        assertTrue(child(env(".GlobalEnv"), "venv").isLeaf());
    }

    private static RConnection r() {
        // Each call returns the manager's shared connection, so tests and helpers talk to one
        // session until ReloadRAction replaces it.
        return RConnectionManager.createRConnection();
    }

    private static boolean exists(String name, String environment) throws Exception {
        // inherits = FALSE restricts the lookup to the named environment. as.integer turns R's
        // logical into 1 or 0 so that asInteger can compare it.
        return r().eval("as.integer(exists('" + name + "', envir = as.environment('" + environment + "'), inherits = FALSE))").asInteger() == 1;
    }

    private static Node root() {
        // A fresh root is built on each call, so every walk starts from the environments as last
        // loaded.
        return new REnvironmentsRootNode(new REnvironmentFactory());
    }

    private static Node env(String name) {
        return child(root(), name);
    }

    private static Node child(Node parent, String name) {
        // getNodes(true) waits for the child factory to finish, so the list is complete when it is
        // read.
        for (Node node : parent.getChildren().getNodes(true)) {
            if (node.getDisplayName().equals(name)) {
                return node;
            }
        }
        // Throws instead of returning null, so a missing node fails the test with its name and its
        // parent.
        throw new AssertionError(name + " not under " + parent.getDisplayName());
    }

    private static List<String> names(Node parent) {
        List<String> names = new ArrayList<>();
        for (Node node : parent.getChildren().getNodes(true)) {
            names.add(node.getDisplayName());
        }
        return names;
    }

    /** The values of the node's properties, or of the property of that name only. */
    private static List<Object> values(Node node, String name) throws Exception {
        List<Object> values = new ArrayList<>();
        for (Node.PropertySet set : node.getPropertySets()) {
            for (Node.Property<?> property : set.getProperties()) {
                if (name == null || name.equals(property.getName())) {
                    values.add(property.getValue());
                }
            }
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private static <T extends NotifyDescriptor> T lastDialog() {
        // The newest entry of TestDialogs.SHOWN is the descriptor that the action under test has
        // just shown.
        return (T) TestDialogs.SHOWN.get(TestDialogs.SHOWN.size() - 1);
    }

    private static JTextField field(DialogDescriptor dialog) {
        // Index 1 is the name field because NewEnvironmentPanel adds its label first and the field
        // second.
        return (JTextField) ((Container) dialog.getMessage()).getComponent(1);
    }

    private static void pressOk(DialogDescriptor dialog, String name) {
        field(dialog).setText(name);
        // Calls the descriptor's button listener directly, with OK_OPTION as the event source, as
        // a click on OK would.
        dialog.getButtonListener().actionPerformed(new ActionEvent(DialogDescriptor.OK_OPTION, 0, null));
    }

    private static void paste(Node target, Transferable transferable) throws Exception {
        PasteType[] types = target.getPasteTypes(transferable);
        // Takes the last paste type that the node offers for this transferable; each test then
        // checks in R that the expected copy or move happened.
        types[types.length - 1].paste();
    }
}
