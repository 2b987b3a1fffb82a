package org.jalnezo.ride.robject.table;

/**
 * Row and column indexes are 0-based here; findColumn gives -1 for a name it does not hold.
 */
public interface ResultSet {

    public boolean isCellEditable(int row, int col);
    public int findColumn(String columnName);
    public Class getColumnClass(int columnIndex);
    public int getColumnCount();
    public String getColumnName(int columnIndex);
    public int getRowCount();
    public Object getValueAt(int rowIndex, int columnIndex);
    public void setValueAt(Object object, int rowIndex, int columnIndex);
    public void addRow(Object[] values);
    public void removeRow(int row);
    public void removeRows(int[] rows);
    public void insertRow(int row, Object[] values);

}
