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

@ActionID(category = "RRun", id = "org.jalnezo.ride.rrun.action.RRunToLineAction")
@ActionRegistration(displayName = "#CTL_RunToLineAction", iconBase = "org/jalnezo/ride/rrun/resource/runToLine.png")
@ActionReferences({
    @ActionReference(path = "Editors/text/x-r/Popup", position = 300),
    @ActionReference(path = "Toolbars/RRun", position = 300)
})
@SuppressWarnings("PMD.AtLeastOneConstructor")
public final class RRunToLineAction implements ActionListener {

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
    public RRunToLineAction(final RDataObject data) {
        this.context = data.getCookie(EditorCookie.class);
        // Uses the first opened pane only; throws if no pane is open when the action is
        // constructed.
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
            // get selected area
            final int selectionStart = 0;
            // Runs from the document start to the end of the caret's line (before its line break);
            // an empty first line gives 0, which leads the manager to run the whole document.
            final int selectionEnd = this.doc.getParagraphElement(this.editor.getCaretPosition()).getEndOffset() - 1;

            // run code
            final RRunManager runManager = new RRunManager(this.rConnection, this.editor, this.doc, this.context);
            runManager.runCode(selectionStart, selectionEnd);
        }
    }
}
