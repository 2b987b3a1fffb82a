/*
 * Editor action, placed after the plain run action in the R popup menu and the RRun toolbar, that
 * sends R the code from the beginning of the caret's line to the end of the document. It follows
 * the same flow as the plain run action. The editor pane and document are captured at
 * construction, and a new connection is requested on each click. A non-null connection is passed
 * with the range to a new RRunManager, which runs it in the background.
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

@ActionID(category = "RRun", id = "org.jalnezo.ride.rrun.action.RRunFromLineAction")
@ActionRegistration(displayName = "#CTL_RunFromLineAction", iconBase = "org/jalnezo/ride/rrun/resource/runFromLine.png")
@ActionReferences({
    @ActionReference(path = "Editors/text/x-r/Popup", position = 200),
    @ActionReference(path = "Toolbars/RRun", position = 200)
})
@SuppressWarnings("PMD.AtLeastOneConstructor")
public final class RRunFromLineAction implements ActionListener {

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
    public RRunFromLineAction(final RDataObject data) {
        this.context = data.getCookie(EditorCookie.class);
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

        // A null connection skips the run without any message.
        if (rConnection != null) {
            runProcess();
        }
    }

    /**
     * Method runProcess. Run the R-Script within editor (Background job while showing progress bar)
     */
    private void runProcess() {
        if ((this.editor != null) && (this.doc != null)) {
            // from the start of the caret's line
            final int selectionStart = this.doc.getParagraphElement(this.editor.getCaretPosition()).getStartOffset();
            final int selectionEnd = this.doc.getLength();

            // run code
            final RRunManager runManager = new RRunManager(this.rConnection, this.editor, this.doc, this.context);
            runManager.runCode(selectionStart, selectionEnd);
        }
    }
}
