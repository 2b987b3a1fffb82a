/*
 * Tests RExternalDropHandler.handleOneDrop against a real BaseDocument shown in a sized
 * JEditorPane. Each drop is built from a one-flavor transferable and a drop event placed on the
 * line that holds a given document offset. The single test makes three drops in order on the same
 * document, each expectation depending on the text the earlier steps left: an RObject into an
 * empty script, a file list onto a line of code, and an RObject onto a trailing blank line.
 */
package org.jalnezo.ride.filetype;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.Collections;

import javax.swing.JEditorPane;

import org.jalnezo.ride.environment.nodes.RObject;
import org.jalnezo.ride.environment.nodes.RObjectFlavor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.editor.BaseDocument;
import org.openide.util.datatransfer.ExTransferable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Drops onto an editor pane showing an R document, as the editor's drop target hands them on.
 */
public class RExternalDropHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void insertsTheObjectNameAndTheQuotedFilePathAtTheEndOfTheLineUnderThePointer() throws Exception {
        BaseDocument document = new BaseDocument(false, "text/x-r");
        JEditorPane pane = new JEditorPane();
        pane.setDocument(document);
        // The pane is given a size so that modelToView in dropAt can map offsets to points.
        pane.setSize(400, 200);
        RExternalDropHandler handler = new RExternalDropHandler();

        // A new, empty script: the name goes on its only line.
        assertTrue(handler.handleOneDrop(single(RObjectFlavor.ROBJECT_FLAVOR,
                new RObject(null, "mtcars", "data.frame")), dropAt(pane, 0)));
        assertEquals("mtcars ", document.getText(0, document.getLength()));

        document.insertString(document.getLength(), "\nx <- 1\n", null);
        // The folder name holds a space, and the expected text shows the whole canonical path
        // inside double quotes.
        File file = new File(folder.newFolder("my data"), "a.csv");
        file.createNewFile();
        assertTrue(handler.handleOneDrop(single(DataFlavor.javaFileListFlavor,
                Collections.singletonList(file)), dropAt(pane, document.getText(0, document.getLength()).indexOf('x'))));
        // The pointer was on the x <- 1 line, so the quoted path and a space land at that line's
        // end, right after the 1, not at the drop point.
        assertEquals("mtcars \nx <- 1\"" + file.getCanonicalPath() + "\" \n", document.getText(0, document.getLength()));

        // A blank line under another blank line keeps the text on its own line.
        document.insertString(document.getLength(), "\n", null);
        String before = document.getText(0, document.getLength());
        assertTrue(handler.handleOneDrop(single(RObjectFlavor.ROBJECT_FLAVOR,
                new RObject(null, "mtcars", "data.frame")), dropAt(pane, document.getLength())));
        assertEquals(before + "mtcars ", document.getText(0, document.getLength()));
    }

    private static ExTransferable.Single single(DataFlavor flavor, final Object data) {
        return new ExTransferable.Single(flavor) {
            @Override
            protected Object getData() {
                return data;
            }
        };
    }

    /**
     * A drop at the left edge of the line that holds the offset.
     */
    private static DropTargetDropEvent dropAt(JEditorPane pane, int offset) throws Exception {
        // The point used is the line's left edge, one pixel below its top, so it falls inside that
        // line.
        Rectangle line = pane.modelToView(offset);
        // The DropTarget with an empty listener only supplies the DropTargetContext the event
        // needs; the handler is called directly.
        DropTarget target = new DropTarget(pane, new DropTargetAdapter() {
            @Override
            public void drop(DropTargetDropEvent e) {
            }
        });
        // Copy is both the drop action and the only source action offered.
        return new DropTargetDropEvent(target.getDropTargetContext(), new Point(line.x, line.y + 1),
                DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY);
    }
}
