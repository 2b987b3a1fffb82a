/*
 * A one-column JTable that numbers the rows of a main table from 1 up, used as that table's row
 * header. It shares the main table's selection model and follows the main table along three paths.
 * Model and sorter events renew the numbers, property changes replace the selection model, row
 * height, model listener or sorter listener, and resize and drag events copy per-row heights. The
 * row count is read live from main.getRowCount(), so it counts the main table's view rows after
 * sorting or filtering.
 */
package org.jalnezo.ride.robject.table.rowheader;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Shows the row numbers of a table, as that table's row header; its header fills the corner above
 * the numbers.
 */
public class RowTable extends JTable implements PropertyChangeListener {

    /**
     * The numbered table; it is fixed for this object's life.
     */
    private final JTable main;
    private final AbstractTableModel rowModel;
    private final TableModelListener mainModelListener = new TableModelListener() {
        @Override
        public void tableChanged(TableModelEvent e) {
            rowsChanged();
        }
    };
    private final RowSorterListener sorterListener = new RowSorterListener() {
        @Override
        public void sorterChanged(RowSorterEvent e) {
            rowsChanged();
        }
    };

    public RowTable(JTable table) {
        main = table;
        // The count is read from main on every call, so firing fireTableDataChanged is enough to
        // refresh. The value is the view index plus one, e.g. view row 0 shows 1.
        rowModel = new AbstractTableModel() {
            @Override
            public int getRowCount() {
                return main.getRowCount();
            }

            @Override
            public int getColumnCount() {
                return 1;
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                return rowIndex + 1;
            }
        };
        setModel(rowModel);
        setFocusable(false);
        // With one shared selection model, selecting a number selects the same row in main and the
        // other way round.
        setSelectionModel(main.getSelectionModel());
        getColumnModel().getColumn(0).setHeaderValue(" ");
        getColumnModel().getColumn(0).setPreferredWidth(50);
        // Taken once, here, from the 50-wide column, so the row header's preferred viewport width
        // stays at that size.
        setPreferredScrollableViewportSize(getPreferredSize());
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        getColumnModel().getColumn(0).setCellRenderer(renderer);
        main.addPropertyChangeListener(this);
        // Only the current model is listened to; the "model" case in propertyChange moves the
        // listener when the model is replaced.
        main.getModel().addTableModelListener(mainModelListener);
        // A row resized in the main table, by a drag or when the table is laid out, changes its
        // height, and the numbers follow.
        main.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                copyRowHeights();
            }
        });
        // A drag on the main table can change a row's height, so heights are copied on every drag
        // event.
        main.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                copyRowHeights();
            }
        });
    }

    /**
     * Renews the numbers. The main table sets its rows' heights again only after this is called, so
     * they are copied once it has.
     */
    private void rowsChanged() {
        rowModel.fireTableDataChanged();
        SwingUtilities.invokeLater(this::copyRowHeights);
    }

    private void copyRowHeights() {
        // Stops at the shorter of the two tables, e.g. if main has 10 rows while this one still
        // shows 8, only 8 are copied.
        for (int row = 0; row < getRowCount() && row < main.getRowCount(); row++) {
            // Only differing rows are set, so an unchanged table causes no layout change here.
            if (getRowHeight(row) != main.getRowHeight(row)) {
                setRowHeight(row, main.getRowHeight(row));
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        switch (e.getPropertyName()) {
            case "selectionModel":
                setSelectionModel(main.getSelectionModel());
                break;
            case "rowHeight":
                // JTable.setRowHeight(int) gives every row the main table's uniform height and
                // drops the heights copied per row.
                setRowHeight(main.getRowHeight());
                break;
            case "model":
                ((TableModel) e.getOldValue()).removeTableModelListener(mainModelListener);
                main.getModel().addTableModelListener(mainModelListener);
                rowsChanged();
                break;
            case "rowSorter":
                // The sorter is null when sorting is turned off, and then nothing is added.
                if (main.getRowSorter() != null) {
                    main.getRowSorter().addRowSorterListener(sorterListener);
                }
                break;
            default:
                break;
        }
    }
}
