/*
 * A JXTable whose header labels are centred and whose cells each show an HTML tooltip built from
 * the cell's TableValue and its Column. Row and column resizing are switched on or off by creating
 * or dropping mouse handlers. While either resizer's cursor is showing, selection changes are
 * ignored so that dragging a border does not select cells. A condition string is also stored
 * alongside the table.
 */
package org.jalnezo.ride.robject.table;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jalnezo.ride.environment.nodes.Column;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTableHeader;

public class RTable extends JXTable {

    /**
     * A null handler means that kind of resizing is off; setResizable is what creates and drops
     * these handlers.
     */
    protected MouseInputAdapter rowResizer = null;
    protected MouseInputAdapter columnResizer = null;
    private String tableCondition = "";

    @Override
    protected JTableHeader createDefaultTableHeader() {

        return (new JXTableHeader(columnModel) {

            @Override
            public void updateUI() {
                super.updateUI();
                // This runs on every look-and-feel update, so the centring is applied to whichever
                // default renderer the header holds at that point; renderers that are not labels
                // keep their own alignment.
                if (getDefaultRenderer() instanceof JLabel) {
                    JLabel lblHeader = (JLabel) getDefaultRenderer();
                    lblHeader.setHorizontalAlignment(JLabel.CENTER);
                    lblHeader.setVerticalAlignment(JLabel.CENTER);
                }
            }

        });

    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {

        String tooltip;

        //Get the component and prepare it
        Component c = super.prepareRenderer(renderer, row, col);

        //Ignore this part if it is not a class of type JComponent
        if (c instanceof JComponent) {
            JComponent jc = (JComponent) c;

            // Every cell value must be a TableValue, because it is cast without a check.
            TableValue tableValue = (TableValue) getValueAt(row, col);
            Column column = tableValue.getColumn();

            //Create the tooltip. 
            tooltip = "<HTML><TABLE><TR><TD><IMG SRC=\""
                    + column.getClass().getClassLoader().getResource(column.getIconResource()).toString()
                    + "\"></TD><TD><CENTER>"
                    + StringEscapeUtils.escapeHtml3(column.getColumnLabel())
                    + "<BR><FONT COLOR='BLUE'><B>"
                    + column.getColumnName()
                    + "</B></FONT></CENTER></TD></TR></TABLE><HR>"
                    + "<DIV WIDTH = 300><TABLE><TR><TD><B>Native Value</B>: </TD><TD>"
                    + StringEscapeUtils.escapeHtml3(tableValue.getNativeValue().toString().trim()) + "</TD></TR>";

            //Add the formatted value if it is not empty 
            if (!tableValue.getFormattedObject().toString().trim().isEmpty()) {
                // The formatted row is added only when the formatted object's text is non-blank
                // after trimming, so a value of "  " adds no row. The label and values are
                // HTML-escaped; the column name is not.
                tooltip += "<TR><TD><B>Formatted Value</B>: </TD><TD><FONT COLOR = BLUE>"
                        + StringEscapeUtils.escapeHtml3(tableValue.getFormattedValue().toString().trim()) + "</FONT></TD></TR>";
            }

            //Close the tooltip and assign it to the table
            tooltip += "</TABLE></DIV></HTML>";
            jc.setToolTipText(tooltip);

        }
        return c;
    }

    public void setResizable(boolean row, boolean column) {

        //Enable the row resizer
        if (row) {
            // A handler is only created when none exists, so repeated enabling never adds a second
            // one.
            if (rowResizer == null) {
                rowResizer = new TableRowResizer(this);
            }
        } else {
            if (rowResizer != null) {
                // The adapter may be registered for both clicks and motion, so it is removed as
                // both kinds of listener. The field is then cleared so that a later enable builds
                // a fresh handler.
                this.removeMouseListener(rowResizer);
                this.removeMouseMotionListener(rowResizer);
                rowResizer = null;
            }
        }

        //Enable the column resizer
        if (column) {
            if (columnResizer == null) {
                columnResizer = new TableColumnResizer(this);
            }
        } else {
            if (columnResizer != null) {
                this.removeMouseListener(columnResizer);
                this.removeMouseMotionListener(columnResizer);
                columnResizer = null;
            }
        }

    }

    @Override
    public void changeSelection(int row, int column, boolean toggle, boolean extend) {

        //Stupid fix to disable selection when updating sizes of columns or rows
        if (this.getCursor() != TableColumnResizer.resizeCursor && this.getCursor() != TableRowResizer.resizeCursor) {
            super.changeSelection(row, column, toggle, extend);
        }
    }

    /**
     * Starts as an empty string and is returned exactly as last set.
     */
    public String getTableCondition() {
        return tableCondition;
    }

    public void setTableCondition(String tableCondition) {
        this.tableCondition = tableCondition;
    }

}
