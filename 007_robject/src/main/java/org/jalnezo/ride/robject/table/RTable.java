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

    protected MouseInputAdapter rowResizer = null;
    protected MouseInputAdapter columnResizer = null;
    private String tableCondition = "";

    @Override
    protected JTableHeader createDefaultTableHeader() {
        return new JXTableHeader(columnModel) {
            @Override
            public void updateUI() {
                super.updateUI();
                // center the header text of the default renderer
                if (getDefaultRenderer() instanceof JLabel) {
                    JLabel lblHeader = (JLabel) getDefaultRenderer();
                    lblHeader.setHorizontalAlignment(JLabel.CENTER);
                    lblHeader.setVerticalAlignment(JLabel.CENTER);
                }
            }
        };
    }

    /**
     * Overridden for Tooltip Support
     */
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
        Component c = super.prepareRenderer(renderer, row, col);
        if (c instanceof JComponent) {
            JComponent jc = (JComponent) c;

            // Shared tooltip Format
            TableValue tableValue = (TableValue) getValueAt(row, col);
            Column column = tableValue.getColumn();
            // The column icon resource must exist, or getResource gives null and toString throws.
            String tooltip = "<HTML><TABLE><TR><TD><IMG SRC=\"" + column.getClass().getClassLoader().getResource(column.getIconResource()).toString() + "\"></TD>"
                    + "<TD><CENTER>" + StringEscapeUtils.escapeHtml3(column.getColumnLabel()) + "<BR><FONT COLOR='BLUE'><B>" + column.getColumnName() + "</B></FONT></CENTER></TD></TR></TABLE><HR><DIV WIDTH = 300>"
                    + "<TABLE><TR><TD><B>Native Value</B>: </TD><TD>" + StringEscapeUtils.escapeHtml3(tableValue.getNativeValue().toString().trim()) + "</TD></TR>";
            // Tests the raw formatted object, which throws if it is null.
            if (!tableValue.getFormattedObject().toString().trim().isEmpty()) {
                tooltip += "<TR><TD><B>Formatted Value</B>: </TD><TD><FONT COLOR = BLUE>" + StringEscapeUtils.escapeHtml3(tableValue.getFormattedValue().toString().trim()) + "</FONT></TD></TR>";
            }
            tooltip += "</TABLE></DIV></HTML>";

            jc.setToolTipText(tooltip);

        }

        return c;
    }

    /**
     * Enables or disables row and column resizing
     *
     * @param row
     * @param column
     */
    public void setResizable(boolean row, boolean column) {

        if (row) {
            // Each resizer is made once and kept until resizing is turned off, so repeated calls
            // do not add more listeners.
            if (rowResizer == null) {
                rowResizer = new TableRowResizer(this);
            }
        } else {
            if (rowResizer != null) {
                removeMouseListener(rowResizer);
                removeMouseMotionListener(rowResizer);
                rowResizer = null;
            }
        }

        if (column) {
            if (columnResizer == null) {
                columnResizer = new TableColumnResizer(this);
            }
        } else {
            if (columnResizer != null) {
                removeMouseListener(columnResizer);
                removeMouseMotionListener(columnResizer);
                columnResizer = null;
            }
        }

    }

    // Override to prevent selection when resizing
    @Override
    public void changeSelection(int row, int column, boolean toggle, boolean extend) {
        // Cursors are compared by identity, so this works only while the resizers set these exact
        // shared cursor objects.
        if (this.getCursor() == TableColumnResizer.resizeCursor || this.getCursor() == TableRowResizer.resizeCursor) {
            return;
        }
        super.changeSelection(row, column, toggle, extend);
    }

    public String getTableCondition() {
        return this.tableCondition;
    }

    public void setTableCondition(String tableCondition) {
        this.tableCondition = tableCondition;
    }
}
