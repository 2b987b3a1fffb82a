package org.jalnezo.ride.robject.table;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.TableColumn;

/**
 * Resizes a column of the table by dragging its right border in the table body.
 */
public class TableColumnResizer extends MouseInputAdapter {

    /**
     * Shown while the pointer is on a column border; RTable compares it by identity.
     */
    public static final Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);

    /**
     * With a border at x = 100, x from 97 to 102 grabs the column on its left.
     */
    private static final int BORDER = 3;
    private final JTable table;
    private int mouseXOffset;
    private TableColumn resizingColumn;
    /**
     * Holds whichever cursor is not shown; starting as the resize cursor, the first swap shows it
     * and keeps the table's own.
     */
    private Cursor otherCursor = resizeCursor;

    public TableColumnResizer(JTable table) {
        this.table = table;
        table.addMouseListener(this);
        table.addMouseMotionListener(this);
    }

    /**
     * @return the column whose right border is under the point, or null
     */
    private TableColumn getResizingColumn(Point p) {
        int column = table.columnAtPoint(p);
        if (column == -1) {
            return null;
        }
        int right = table.getCellRect(0, column, true).x + table.getColumnModel().getColumn(column).getWidth();
        if (right - p.x <= BORDER) {
            return table.getColumnModel().getColumn(column);
        }
        // Just right of the border the next column is under the point.
        if (column > 0 && p.x - table.getCellRect(0, column, true).x < BORDER) {
            return table.getColumnModel().getColumn(column - 1);
        }
        return null;
    }

    private void swapCursor() {
        Cursor tmp = table.getCursor();
        table.setCursor(otherCursor);
        otherCursor = tmp;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // Swaps only when being on a border and showing the resize cursor disagree, so repeated
        // moves do not flip it.
        if ((getResizingColumn(e.getPoint()) != null) != (table.getCursor() == resizeCursor)) {
            swapCursor();
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        Point p = e.getPoint();
        resizingColumn = getResizingColumn(p);
        if (resizingColumn != null) {
            // Pressed at x = 200 on a 120-wide column gives 80, so a drag to 230 makes it 150
            // wide.
            mouseXOffset = p.x - resizingColumn.getWidth();
            // Marked as the header's resizing column, as a header drag does, so a table that
            // fills its viewport lays out with the dragged width, not from the preferred widths.
            table.getTableHeader().setResizingColumn(resizingColumn);
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (resizingColumn != null) {
            int newWidth = e.getX() - mouseXOffset;
            // Widths of 0 or less are ignored.
            if (newWidth > 0) {
                // The preferred width is set too, so the next layout keeps the new width.
                resizingColumn.setPreferredWidth(newWidth);
                resizingColumn.setWidth(newWidth);
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (resizingColumn != null) {
            table.getTableHeader().setResizingColumn(null);
        }
        resizingColumn = null;
    }
}
