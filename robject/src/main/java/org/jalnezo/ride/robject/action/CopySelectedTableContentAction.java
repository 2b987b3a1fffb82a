/*
 * Copies the selected cells of an RTable to the system clipboard as tab-separated text, one line
 * per selected row, built from each cell's displayed text.
 */
package org.jalnezo.ride.robject.action;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jalnezo.ride.robject.table.RTable;
import org.jalnezo.ride.robject.table.TableModel;
import org.jalnezo.ride.robject.table.TableValue;
import org.openide.awt.ActionID;
import org.openide.awt.ActionRegistration;

@ActionID(category = "RTable", id = "org.jalnezo.ride.robject.action.CopySelectedTableContentAction")
@ActionRegistration(displayName = "#CTL_CopySelectedTableContentAction")
public final class CopySelectedTableContentAction implements ActionListener {

    private final RTable context;
    private final TableModel tableModel;

    public CopySelectedTableContentAction(RTable context) {
        this.context = context;
        // The model is cast once here, and the cast fails if the table's model is not this
        // package's TableModel.
        tableModel = (TableModel) context.getModel();
    }

    @Override
    public void actionPerformed(ActionEvent ev) {

        int[] selectRows = context.getSelectedRows();
        int[] selectColumns = context.getSelectedColumns();
        String data = "";

        // Rows are the outer loop and columns the inner one, in view order. Every cell is followed
        // by a tab, the last one too, so rows a,b and c,d copy as "a\tb\t\nc\td\t\n".
        for (int row : selectRows) {
            for (int col : selectColumns) {
                // Selected indexes are view indexes, so they are converted to model indexes to
                // read the right cell after sorting, filtering or column moves.
                TableValue value = (TableValue) tableModel.getValueAt(context.convertRowIndexToModel(row), context.convertColumnIndexToModel(col));
                // Tags are stripped first, then entities are decoded, so a cell shown as
                // <b>a&amp;b</b> copies as a&b.
                String valueString = StringEscapeUtils.unescapeHtml3(value.toString().replaceAll("\\<.*?\\>", ""));
                data = data + valueString + "\t";
            }
            data = data + "\n";
        }

        StringSelection ss = new StringSelection(data);
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // A null owner means nothing is told when another program takes the clipboard.
        clipboard.setContents(ss, null);
    }
}
