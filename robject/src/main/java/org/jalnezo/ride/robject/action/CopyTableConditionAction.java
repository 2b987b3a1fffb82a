/*
 * Copies the RTable's current filter condition to the system clipboard as plain text. This is the
 * R expression that FilterTableAction builds and FilterClearTableAction empties.
 */
package org.jalnezo.ride.robject.action;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jalnezo.ride.robject.table.RTable;
import org.openide.awt.ActionID;
import org.openide.awt.ActionRegistration;

@ActionID(category = "RTable", id = "org.jalnezo.ride.robject.action.CopyTableConditionAction")
@ActionRegistration(displayName = "#CTL_CopyTableConditionAction")
public final class CopyTableConditionAction implements ActionListener {

    private final RTable context;

    public CopyTableConditionAction(RTable context) {
        this.context = context;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // After a clear the condition is the empty string, so empty text is copied.
        StringSelection ss = new StringSelection(context.getTableCondition());
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(ss, null);
    }

}
