/*
 * Lets R editors accept drops from outside: R environments, R objects, data columns and files
 * become text inserted at the end of the line under the drop point, but only in documents whose
 * file has MIME type text/x-r. Both canDrop variants walk up from the drop target to a
 * JEditorPane, check the document type, then accept if any offered flavor is one this class
 * handles. handleDrop unwraps a multi-item transfer and passes each item to handleOneDrop, which
 * picks a handler by flavor. Each handler builds a name or quoted path followed by a space and
 * hands it to insertDocumentText, which writes it in one atomic document edit. The URI-list flavor
 * is built lazily and kept in a static field.
 */
package org.jalnezo.ride.filetype;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jalnezo.ride.environment.nodes.Column;
import org.jalnezo.ride.environment.nodes.RColumnFlavor;
import org.jalnezo.ride.environment.nodes.REnvironment;
import org.jalnezo.ride.environment.nodes.REnvironmentFlavor;
import org.jalnezo.ride.environment.nodes.RObject;
import org.jalnezo.ride.environment.nodes.RObjectFlavor;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Utilities;
import org.netbeans.modules.csl.api.DataLoadersBridge;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.datatransfer.ExTransferable;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.datatransfer.MultiTransferObject;
import org.openide.windows.ExternalDropHandler;

/**
 * Registered in the global lookup as an ExternalDropHandler; position 100 orders it among other
 * registered handlers.
 */
@ServiceProvider(service = ExternalDropHandler.class, position = 100)
public class RExternalDropHandler extends ExternalDropHandler {
        
    /**
     * The result depends only on the MIME type of the file behind the document, looked up through
     * DataLoadersBridge; text/x-r gives true and any other type gives false.
     */
    private boolean containsLanguageAtOffset(Document document,
            int offset) {
        FileObject current = DataLoadersBridge.getDefault().getFileObject(document);
        String mimeType = current.getMIMEType();
        boolean ret;
        switch (mimeType) {
            case "text/x-r" :
                ret = true;
                break;
            default :
                ret = false;
                break;
        }
        return ret;
    }

    /**
     * Maps a screen point to the offset of the end of its row; for a row "x <- 1" starting at
     * offset 0, a point over the x gives 6. If the row end cannot be found, the raw offset under
     * the point is logged and returned instead.
     */
    private int getLineEndOffset(JEditorPane pane, Point location) {
        int offset = pane.getUI().viewToModel(pane, location);
        try {
            return Utilities.getRowEnd((BaseDocument) pane.getDocument(), offset);
        } catch (BadLocationException ex) {
            Logger.getLogger(this.getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
            return offset;
        }
    }

    /**
     * Called while the drag moves over the editor; returns false for components outside a
     * JEditorPane and for non-R documents.
     */
    @Override
    public boolean canDrop(DropTargetDragEvent e) {
        final JEditorPane pane = findPane(e.getDropTargetContext().getComponent());
        if (pane == null) {
            return false;
        }
        final int offset = getLineEndOffset(pane, e
                .getLocation());
        if (!containsLanguageAtOffset(pane.getDocument(), offset)) {
            return false;
        }
        // The caret goes to the same row end that insertDocumentText later computes, so the user
        // sees where the text will land.
        pane.setCaretPosition(offset);
        pane.requestFocusInWindow();
        return canDrop(e.getCurrentDataFlavors());
    }

    /**
     * Same checks as the drag variant, but the caret and focus are left untouched at drop time.
     */
    @Override
    public boolean canDrop(DropTargetDropEvent e) {
        final JEditorPane pane = findPane(e.getDropTargetContext().getComponent());
        if (pane == null) {
            return false;
        }
        final int offset = getLineEndOffset(pane, e
                .getLocation());
        if (!containsLanguageAtOffset(pane.getDocument(), offset)) {
            return false;
        }
        return canDrop(e.getCurrentDataFlavors());
    }

    /**
     * Returns true at the first flavor this class handles; a null or empty array gives false. A
     * multi-item transfer is accepted without checking the items inside it.
     */
    private boolean canDrop(DataFlavor[] flavors) {
        for (int i = 0; null != flavors && i < flavors.length; i++) {
            if (ExTransferable.multiFlavor.equals(flavors[i])) {
                return true;
            }
            if (DataFlavor.javaFileListFlavor.equals(flavors[i]) || getUriListDataFlavor().equals(flavors[i])) {
                return true;
            }
            if (REnvironmentFlavor.RENVIRONMENT_FLAVOR.equals(flavors[i])) {
                return true;
            }
            if (RObjectFlavor.ROBJECT_FLAVOR.equals(flavors[i])) {
                return true;
            }
            if (RColumnFlavor.RCOLUMN_FLAVOR.equals(flavors[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if at least one item was inserted; every item is tried even after an earlier
     * one succeeds, and a failure to read the multi-item wrapper is logged and gives false.
     */
    @Override
    public boolean handleDrop(DropTargetDropEvent e) {
        Transferable trans = e.getTransferable();
        if (null == trans) {
            return false;
        }
        if (trans.isDataFlavorSupported(ExTransferable.multiFlavor)) {
            try {
                MultiTransferObject obj = (MultiTransferObject) trans.getTransferData(ExTransferable.multiFlavor);
                int count = obj.getCount();
                boolean ret = false;
                for (int i = 0; i < count; i++) {
                    if (handleOneDrop(obj.getTransferableAt(i), e)) {
                        ret = true;
                    }
                }
                return ret;
            } catch (UnsupportedFlavorException ex) {
                Logger.getLogger(this.getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
                return false;
            } catch (IOException ex) {
                Logger.getLogger(this.getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
                return false;
            }
        }
        return handleOneDrop(trans, e);
    }

    /**
     * The checks run in a fixed order, so a transfer offering several R flavors is treated as an
     * environment first, then an object, then a column. Anything else goes to the file handler,
     * which returns false when no file list can be read.
     */
    public boolean handleOneDrop(Transferable t, DropTargetDropEvent e) {
        if (null == t) {
            return false;
        }
        if (t.isDataFlavorSupported(REnvironmentFlavor.RENVIRONMENT_FLAVOR)) {
            return handleDropREnvironment(t, e);
        } else if (t.isDataFlavorSupported(RObjectFlavor.ROBJECT_FLAVOR)) {
            return handleDropRObject(t, e);
        } else if (t.isDataFlavorSupported(RColumnFlavor.RCOLUMN_FLAVOR)) {
            return handleDropColumn(t, e);
        } else { 
            return handleDropFiles(t, e);
        }
    }

     /**
      * Inserts the environment's name plus a space, so a name "e1" becomes "e1 "; a failed read of
      * the transfer data is logged and gives false.
      */
     boolean handleDropREnvironment(Transferable t, DropTargetDropEvent e) {
        try {
            final REnvironment data = (REnvironment) t.getTransferData(
                    REnvironmentFlavor.RENVIRONMENT_FLAVOR);
            StringBuilder sb = new StringBuilder();
            sb.append(data.getName()).append(" ");
            return insertDocumentText(e, sb);
        } catch (UnsupportedFlavorException ex) {
            Logger.getLogger(this.getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
            return false;
        } catch (IOException ex) {
            Logger.getLogger(this.getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
            return false;
        }
    }
     
    /**
     * Same as the environment handler, but inserts the R object's name.
     */
    boolean handleDropRObject(Transferable t, DropTargetDropEvent e) {
        try {
            final RObject data = (RObject) t.getTransferData(
                    RObjectFlavor.ROBJECT_FLAVOR);
            StringBuilder sb = new StringBuilder();
            sb.append(data.getName()).append(" ");
            return insertDocumentText(e, sb);
        } catch (UnsupportedFlavorException ex) {
            Logger.getLogger(this.getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
            return false;
        } catch (IOException ex) {
            Logger.getLogger(this.getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
            return false;
        }
    }

    /**
     * Same pattern, but inserts the column name taken from the Column object.
     */
    boolean handleDropColumn(Transferable t, DropTargetDropEvent e) {
        try {
            final Column data = (Column) t.getTransferData(
                    RColumnFlavor.RCOLUMN_FLAVOR);
            StringBuilder sb = new StringBuilder();
            sb.append(data.getColumnName()).append(" ");
            return insertDocumentText(e, sb);
        } catch (UnsupportedFlavorException ex) {
            Logger.getLogger(this.getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
            return false;
        } catch (IOException ex) {
            Logger.getLogger(this.getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
            return false;
        }
    }

    /**
     * Only the first file of the list is used, and its path is wrapped in double quotes, so
     * /tmp/data.csv becomes "/tmp/data.csv" followed by a space; the MIME type is only logged.
     */
    boolean handleDropFiles(Transferable t, DropTargetDropEvent e) {
        List<File> fileList = getFileList(t);
        if (fileList == null || fileList.isEmpty()) {
            return false;
        }
        final File file = fileList.get(0);
        final FileObject target = FileUtil.toFileObject(file);
        String absolutePath = target.getPath();
        StringBuilder sb = new StringBuilder();
        String mimeType = target.getMIMEType();
        sb.append("\"").append(absolutePath).append("\"").append(" ");
        Logger.getLogger(this.getClass().getCanonicalName()).log(Level.INFO, "Dropping of files with mimetype {0}!", mimeType);
        return insertDocumentText(e, sb);
    }

    /**
     * Finds the pane again from the drop event and recomputes the row end at the drop point. It
     * returns false only when no pane is found; once one is, it returns true, and a failed insert
     * inside the atomic edit is only logged.
     */
    private boolean insertDocumentText(DropTargetDropEvent e, final StringBuilder sb) {
        JEditorPane pane = findPane(e.getDropTargetContext().getComponent());
        if (pane == null) {
            return false;
        }
        BaseDocument document = (BaseDocument) pane.getDocument();
        DataLoadersBridge.getDefault().getFileObject(document);
        final int offset = getLineEndOffset(pane, e
                .getLocation());
        // runAtomic holds the document lock for the whole edit, so the offset checks and inserts
        // happen as one change with no other edit in between.
        document.runAtomic(new Runnable() {

            @Override
            public void run() {
                try {
                    // On a non-blank row ofs starts one character before the row end and moves
                    // back to it. Example: row "x <- 1" at offsets 0 to 6 gives ofs 5, then 6,
                    // so the text follows "1". A blank row takes the text at its own end.
                    int ofs = Utilities.isRowWhite(document, offset) ? offset : offset - 1;
                    if (!Utilities.isRowWhite(document, ofs)) {
                        document.insertString(ofs, "", null);
                        ofs++;
                    }
                    document.insertString(ofs, sb.toString(), null);
                } catch (BadLocationException ex) {
                    // An anonymous class has no canonical name, so the handler's class names the logger.
                    Logger.getLogger(RExternalDropHandler.class.getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
                }
            }
        });
        return true;
    }

    /**
     * Walks from the component up through its parents and returns the nearest JEditorPane, the
     * component itself included; null if none is found before the top.
     */
    private JEditorPane findPane(Component component) {
        for (; component != null; component = component.getParent()) {
            if (component instanceof JEditorPane) {
                return (JEditorPane) component;
            }
        }
        return null;
    }
    /**
     * Shared by all instances and filled on first use by getUriListDataFlavor.
     */
    private static DataFlavor uriListDataFlavor;

    /**
     * Tries the Java file list flavor first; if reading it throws InvalidDnDOperationException,
     * that is logged at FINE and the URI-list flavor is tried next. Returns null when neither
     * flavor is offered or reading fails.
     */
    private List<File> getFileList(Transferable t) {
        try {
            if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                try {
                    return (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
                } catch (InvalidDnDOperationException ex) {
                    Logger.getLogger(this.getClass().getCanonicalName()).log(Level.FINE, ExceptionUtils.getStackTrace(ex));
                }
            }
            if (t.isDataFlavorSupported(getUriListDataFlavor())) {
                final String uriList = (String) t.getTransferData(getUriListDataFlavor());
                return textURIListToFileList(uriList);
            }
        } catch (UnsupportedFlavorException ex) {
            Logger.getLogger(this.getClass().getCanonicalName()).log(Level.INFO, ExceptionUtils.getStackTrace(ex));
            return null;
        } catch (IOException ex) {
            Logger.getLogger(this.getClass().getCanonicalName()).log(Level.FINE, ExceptionUtils.getStackTrace(ex));
            return null;
        }
        return null;
    }

    /**
     * Builds the flavor for MIME type text/uri-list with String as its representation class. The
     * checked ClassNotFoundException could only come from loading java.lang.String, so it is
     * turned into an AssertionError.
     */
    private DataFlavor getUriListDataFlavor() {
        if (null == uriListDataFlavor) {
            try {
                uriListDataFlavor = new DataFlavor("text/uri-list;class=java.lang.String");
            } catch (ClassNotFoundException cnfE) {
                throw new AssertionError(cnfE);
            }
        }
        return uriListDataFlavor;
    }

    /**
     * Create a java.util.List of java.io.File instances given a textual
     * representation of URLs as must be returned by text/uri-list.
     *
     * @param data <code>String</code> returned by the
     * <code>text/uri-list</code> <code>DataFlavor</code>
     */
    private List<File> textURIListToFileList(String data) {
        // An empty or comment-only list gives an empty result, which handleDropFiles treats as
        // nothing to drop.
        List<File> list = new ArrayList<File>(1);
        StringTokenizer st = new StringTokenizer(data, "\r\n\0");
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            if (s.startsWith("#")) // the line is a comment
            {
                continue;
            }
            // A line that is not a valid URI, or that cannot be turned into a File, is skipped
            // silently and the rest of the list is still read.
            try {
                URI uri = new URI(s);
                File file = org.openide.util.Utilities.toFile(uri);
                list.add(file);
            } catch (URISyntaxException | IllegalArgumentException e) {
            }
        }
        return list;
    }
}
