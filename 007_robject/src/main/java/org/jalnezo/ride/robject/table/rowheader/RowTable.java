package org.jalnezo.ride.robject.table.rowheader;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JTable;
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

    private final JTable main;
    private final AbstractTableModel rowModel;
    private final TableModelListener mainModelListener = new TableModelListener() {
        @Override
        public void tableChanged(TableModelEvent e) {
            rowModel.fireTableDataChanged();
        }
    };
    private final RowSorterListener sorterListener = new RowSorterListener() {
        @Override
        public void sorterChanged(RowSorterEvent e) {
            rowModel.fireTableDataChanged();
        }
    };

    public RowTable(JTable table) {
        main = table;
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
        setSelectionModel(main.getSelectionModel());
        getColumnModel().getColumn(0).setHeaderValue(" ");
        getColumnModel().getColumn(0).setPreferredWidth(50);
        setPreferredScrollableViewportSize(getPreferredSize());
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(JLabel.RIGHT);
        getColumnModel().getColumn(0).setCellRenderer(renderer);
        main.addPropertyChangeListener(this);
        main.getModel().addTableModelListener(mainModelListener);
        // A row resized in the main table changes its height, and the numbers follow.
        main.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                copyRowHeights();
            }
        });
    }

    private void copyRowHeights() {
        for (int row = 0; row < getRowCount() && row < main.getRowCount(); row++) {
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
                setRowHeight(main.getRowHeight());
                break;
            case "model":
                ((TableModel) e.getOldValue()).removeTableModelListener(mainModelListener);
                main.getModel().addTableModelListener(mainModelListener);
                rowModel.fireTableDataChanged();
                break;
            case "rowSorter":
                if (main.getRowSorter() != null) {
                    main.getRowSorter().addRowSorterListener(sorterListener);
                }
                break;
            default:
                break;
        }
    }
}
