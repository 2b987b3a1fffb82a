/*
 * Editor action, registered in the R editor's popup menu and the RRun toolbar, that sends the
 * current selection to R, or the whole document when nothing is selected. The constructor captures
 * the editor pane and document from the data object's editor support. Each click asks for a fresh
 * connection and, when one comes back, hands the character range to a new RRunManager, which runs
 * it line by line on a background task.
 */
package org.jalnezo.ride.rrun.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JEditorPane;
import javax.swing.text.StyledDocument;

import org.jalnezo.ride.filetype.RDataObject;
import org.jalnezo.ride.r.connection.RConnectionManager;
import org.jalnezo.ride.rrun.annotation.RRunManager;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.awt.ActionRegistration;
import org.openide.cookies.EditorCookie;
import org.rosuda.REngine.Rserve.RConnection;

@ActionID(category = "RRun", id = "org.jalnezo.ride.rrun.action.RRunAction")
@ActionRegistration(displayName = "#CTL_RunAction", iconBase = "org/jalnezo/ride/rrun/resource/run.png")
@ActionReferences({
    @ActionReference(path = "Editors/text/x-r/Popup", position = 100),
    @ActionReference(path = "Toolbars/RRun", position = 100)
})
@SuppressWarnings("PMD.AtLeastOneConstructor")
public final class RRunAction implements ActionListener {

    private final EditorCookie context;
    private RConnection rConnection;
    private final JEditorPane editor;
    private final StyledDocument doc;

    /**
     * Constructor
     * 
     * @param data
     *            RDataObject: R data instance
     */
    public RRunAction(final RDataObject data) {
        this.context = data.getCookie(EditorCookie.class);
        // Takes the first opened pane, so the constructor expects the file to be open in an
        // editor; with no opened pane the array access fails.
        this.editor = this.context.getOpenedPanes()[0];
        this.doc = this.context.getDocument();
    }

    /**
     * Method action performed
     * 
     * @param ev
     *            ActionEvent: action event
     */
    @SuppressWarnings("PMD.RedundantFieldInitializer")
    @Override
    public void actionPerformed(final ActionEvent ev) {
        // create the connection here
        rConnection = RConnectionManager.createRConnection();

        if (rConnection != null) {
            runProcess();
        }
    }

    /**
     * Method runProcess. Run the R-Script within editor (Background job while showing progress bar)
     */
    private void runProcess() {
        if ((this.editor != null) && (this.doc != null)) {
            int selectionStart = this.editor.getSelectionStart();
            int selectionEnd = this.editor.getSelectionEnd();

            // No selection means the whole text: start 0 and end at the document length, e.g. 0 to
            // 120 for a 120-character file.
            if (this.editor.getSelectedText() == null) {
                selectionStart = 0;
                selectionEnd = this.doc.getLength();
            }

            // run code
            final RRunManager runManager = new RRunManager(this.rConnection, this.editor, this.doc, this.context);
            runManager.runCode(selectionStart, selectionEnd);
        }
    }
}
