package org.jalnezo.ride.robject.uiutils;

import org.jalnezo.ride.robject.table.TableValue;

/**
 * A checkbox list item.
 */
public class CheckListItem implements Comparable<CheckListItem> {

    private final String label; // displayed text of the object
    private boolean isSelected = false; // is the object selected
    private TableValue tableValue;
    private boolean all;

    /**
     * Creates the "(All)" item.
     */
    public CheckListItem() {
        label = "(All)";
        this.all = true;
    }

    /**
     * Creates an item with the given text.
     */
    public CheckListItem(String label) {
        this.label = label;
    }

    /**
     * Creates an item for a table value, labelled with the value and its column name.
     */
    public CheckListItem(TableValue tableValue) {
        this.tableValue = tableValue;
        // The label mixes the value text with an HTML fragment for the grey column name, so
        // filtering strips tags before matching and the plain value stays in tableValue.
        label = tableValue.toString() + "   <html><font color='AAAAAA'><i>"
                + tableValue.getColumn().getColumnName() + "</i></font></html>";// separate value and display value
    }

    /**
     * @return is the object selected
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * @param isSelected Select the object
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * @return the String presentation of the instance
     *
     * The one displayed in the cell
     */
    @Override
    public String toString() {
        return label;
    }

    /**
     * Prefixes the column name so items from different columns group by column before label; the
     * "(All)" item and plain-text items have no column and use the label alone.
     */
    public String getCompareString() {
        String str = "";
        if (tableValue != null) {
            str = tableValue.getColumn().getColumnName();
        }
        str = str + label;
        return str;
    }

    @Override
    public int compareTo(CheckListItem o) {
        // The "(All)" item always sorts first, whichever side of the comparison it is on.
        if (isAll()) {
            return o.isAll() ? 0 : -1;
        } else if (o.isAll()) {
            return 1;
        } else if (tableValue != null && o.getTableValue() != null
                && tableValue.getColumn().getColumnType().equals(o.getTableValue().getColumn().getColumnType())) {
            // Values are compared by their own rule only when both belong to columns of the same
            // type; mixed types, and equal values of different columns, fall back to string order.
            int compare = tableValue.compare(tableValue, o.getTableValue());
            return compare != 0 ? compare : getCompareString().compareTo(o.getCompareString());
        } else {
            return getCompareString().compareTo(o.getCompareString());
        }
    }

    /**
     * @return the tableValue
     */
    public TableValue getTableValue() {
        return tableValue;
    }

    /**
     * @return the all
     */
    public boolean isAll() {
        return all;
    }
}
