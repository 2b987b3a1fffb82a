/*
 * Turns the selected cells of an RTable into R code and puts it on the system clipboard. It writes
 * one vector assignment per selected column, then a data.frame call that joins them under the
 * source object's name plus "_copy". Selections wider than 50 columns or longer than 100 rows are
 * refused with a warning before anything is built.
 */
package org.jalnezo.ride.robject.action;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jalnezo.ride.environment.nodes.RObject;
import org.jalnezo.ride.robject.table.RTable;
import org.jalnezo.ride.robject.table.TableModel;
import org.jalnezo.ride.robject.table.TableValue;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.ActionID;
import org.openide.awt.ActionRegistration;

@ActionID(category = "RTable", id = "org.jalnezo.ride.robject.action.CopySelectionAsCodeAction")
@ActionRegistration(displayName = "#CTL_CopySelectionAsCodeAction")
public final class CopySelectionAsCodeAction implements ActionListener {

    private final RTable context;
    private final TableModel tableModel;

    public CopySelectionAsCodeAction(RTable context) {
        this.context = context;
        tableModel = (TableModel) context.getModel();
    }

    @Override
    public void actionPerformed(ActionEvent ev) {

        int[] selectRows = context.getSelectedRows();
        int[] selectColumns = context.getSelectedColumns();

        // The column limit is checked first, so a selection over both limits only reports the
        // columns.
        if (selectColumns.length > 50) {
            NotifyDescriptor.Message message = new NotifyDescriptor.Message("Selection contains too many columns to be copied as code. Copy As Code will not proceed!", NotifyDescriptor.WARNING_MESSAGE);
            DialogDisplayer.getDefault().notify(message);

            return;
        }

        if (selectRows.length > 100) {
            NotifyDescriptor.Message message = new NotifyDescriptor.Message("Selection contains too many rows to be copied as code. Copy As Code will not proceed!", NotifyDescriptor.WARNING_MESSAGE);
            DialogDisplayer.getDefault().notify(message);
            return;
        }

        String data = "";
        String variables = "";
        RObject robject = null;
        int count;

        // Columns are the outer loop, so each column's values end up in one c(...) vector. count
        // goes back to 1 for each column so that the first row supplies the column's name and its
        // RObject.
        for (int col : selectColumns) {
            String currentVariable = "";
            String colData = "";
            count = 1;
            for (int row : selectRows) {
                TableValue value = (TableValue) tableModel.getValueAt(context.convertRowIndexToModel(row), context.convertColumnIndexToModel(col));

                if (count == 1) {
                    if (variables.isEmpty()) {
                        variables = value.getColumn().getColumnName();
                    } else {
                        variables = variables + ", " + value.getColumn().getColumnName();
                    }

                    currentVariable = value.getColumn().getColumnName();
                    robject = value.getColumn().getRObject();
                }

                try {
                    // Double.valueOf serves only as a test. A NumberFormatException sends the
                    // value through RObject.rQuote, so 3.5 stays bare while abc is quoted, and
                    // text Java parses as a double, such as NaN or 1e3, also stays bare.
                    Double.valueOf(value.getNativeValue().toString());

                    if (colData.isEmpty()) {
                        colData = value.getNativeValue().toString();
                    } else {
                        colData = colData + ", " + value.getNativeValue().toString();
                    }
                } catch (NumberFormatException ex) {
                    if (colData.isEmpty()) {
                        colData = RObject.rQuote(value.getNativeValue().toString());
                    } else {
                        colData = colData + ", " + RObject.rQuote(value.getNativeValue().toString());
                    }
                }

                count++;
            }
            // Example: column x holding 1 and 2 and column y holding a and b, from an object named
            // df, give x <- c(1, 2), then y <- c(...) with quoted values, then df_copy <-
            // data.frame(x, y).
            data = data + currentVariable + " <- c(" + colData + ")\n";
        }

        // robject stays null when the selection has no rows or no columns, and then nothing is
        // copied.
        if (robject != null) {
            String rCode = data + robject.getName().trim() + "_copy <- data.frame(" + variables + ")\n";

            StringSelection ss = new StringSelection(rCode);
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(ss, null);
        }
    }

}
