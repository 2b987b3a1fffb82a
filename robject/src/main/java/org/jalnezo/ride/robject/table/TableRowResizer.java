package org.jalnezo.ride.robject.table;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.MouseInputAdapter;

/**
 * Resizes a row of the table by dragging its lower border in the table body.
 */
public class TableRowResizer extends MouseInputAdapter {

    /**
     * Shown while the pointer is on a row border; RTable compares it by identity.
     */
    public static final Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);

    /**
     * With a lower border at y = 200, y from 197 to 202 grabs the row above it.
     */
    private static final int BORDER = 3;
    private final JTable table;
    private int mouseYOffset;
    private int resizingRow = -1;
    private Cursor otherCursor = resizeCursor;

    public TableRowResizer(JTable table) {
        this.table = table;
        table.addMouseListener(this);
        table.addMouseMotionListener(this);
    }

    /**
     * @return the row whose lower border is under the point, or -1
     */
    private int getResizingRow(Point p) {
        int row = table.rowAtPoint(p);
        if (row == -1) {
            return -1;
        }
        // Only the y of column 0's rect is used; it is the same for every column.
        int bottom = table.getCellRect(row, 0, true).y + table.getRowHeight(row);
        if (bottom - p.y <= BORDER) {
            return row;
        }
        // Just below the border the next row is under the point.
        if (row > 0 && p.y - table.getCellRect(row, 0, true).y < BORDER) {
            return row - 1;
        }
        return -1;
    }

    private void swapCursor() {
        Cursor tmp = table.getCursor();
        table.setCursor(otherCursor);
        otherCursor = tmp;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        if ((getResizingRow(e.getPoint()) >= 0) != (table.getCursor() == resizeCursor)) {
            swapCursor();
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        Point p = e.getPoint();
        resizingRow = getResizingRow(p);
        if (resizingRow >= 0) {
            // Pressed at y = 90 on a 16-high row gives 74, so a drag to y = 100 makes it 26 high.
            mouseYOffset = p.y - table.getRowHeight(resizingRow);
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (resizingRow >= 0) {
            int newHeight = e.getY() - mouseYOffset;
            // JTable.setRowHeight throws for a height below 1, so those drags are ignored.
            if (newHeight > 0) {
                table.setRowHeight(resizingRow, newHeight);
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Ends the drag; a drag that did not start on a border resizes nothing.
        resizingRow = -1;
    }
}
