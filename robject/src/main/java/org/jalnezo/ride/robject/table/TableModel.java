/*
 * A Swing table model that passes every read, write and column lookup to a ResultSet. Cell writes
 * fire an update event for that cell; the row operations are passed through as well.
 */
package org.jalnezo.ride.robject.table;

import javax.swing.table.AbstractTableModel;

public class TableModel extends AbstractTableModel {

    private final ResultSet result;

    public TableModel(ResultSet result) {
        this.result = result;
    }

    public ResultSet getResult() {
        return result;
    }

    @Override
    public int getRowCount() {
        return result.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return result.getColumnCount();
    }

    @Override
    public Object getValueAt(int row, int col) {
        return result.getValueAt(row, col);
    }

    @Override
    public String getColumnName(int column) {
        return result.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // A null class from the result set falls back to AbstractTableModel's default,
        // Object.class.
        if(result.getColumnClass(columnIndex)!=null) {
            return result.getColumnClass(columnIndex);
        } else {
            return super.getColumnClass(columnIndex);
        }
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return result.isCellEditable(row, col);
    }

    @Override
    public void setValueAt(Object aValue, int row, int col) {
        result.setValueAt(aValue, row, col);
        // The event is fired after the write, so listening views repaint with the stored value.
        this.fireTableCellUpdated(row, col);
    }

    @Override
    public int findColumn(String columnName) {
        return result.findColumn(columnName);
    }

    /**
     * These row operations go straight to the result set and fire no model events.
     */
    public void addRow(Object[] values) {
        result.addRow(values);
    }
    
    public void insertRow(int row, Object[] values) {
        result.insertRow(row,values);
    }
    
    public void removeRow(int row) {
        result.removeRow(row);
    }
    
    public void removeRows(int[] rows) {
        result.removeRows(rows);
    }
    
}
