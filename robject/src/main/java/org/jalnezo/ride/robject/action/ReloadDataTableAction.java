/*
 * Rebuilds the table window of the object behind a given `RTable`. The object is taken from the
 * column of the model's cell (0,0), and its open window is found by the display name
 * "[environment] name". That window is closed and a new `TableTopComponent` is opened for the same
 * object, carrying over the old icon, tooltip, row filter and table condition. Nothing happens
 * when the cell is null, the object is null, or no open window matches.
 */
package org.jalnezo.ride.robject.action;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import org.jalnezo.ride.environment.nodes.RObject;
import org.jalnezo.ride.robject.TableTopComponent;
import org.jalnezo.ride.robject.table.RTable;
import org.jalnezo.ride.robject.table.TableModel;
import org.jalnezo.ride.robject.table.TableValue;
import org.openide.windows.TopComponent;
import org.openide.awt.ActionID;
import org.openide.awt.ActionRegistration;

@ActionID(category = "RTable", id = "org.jalnezo.ride.robject.action.ReloadDataTableAction")
@ActionRegistration(displayName = "#CTL_ReloadDataTableAction")
public final class ReloadDataTableAction implements ActionListener {

    private final RTable context;
    /**
     * The model is cast once at construction, so `context` must use a `TableModel`.
     */
    private final TableModel tableModel;
    private RObject robject;

    public ReloadDataTableAction(RTable context) {
        this.context = context;
        this.tableModel = (TableModel) context.getModel();
    }

    @Override
    public void actionPerformed(ActionEvent ev) {

        // The source object is read from the first cell's column.
        TableValue val = (TableValue) tableModel.getValueAt(0, 0);

        RTable table = null;
        String tooltip = "";
        Image icon = null;

        if (val == null) {
            return;
        }

        robject = val.getColumn().getRObject();

        if (robject != null) {
            Set<TopComponent> topComponents = TopComponent.getRegistry().getOpened();

            TableTopComponent tableComponent = null;

            for (TopComponent topComponent : topComponents) {
                // The window is matched on its display name "[environment] name".
                if (topComponent.getDisplayName() == null ? "[" + robject.getEnvironment().getName() + "] " + robject.getName() == null : topComponent.getDisplayName().equals("[" + robject.getEnvironment().getName() + "] " + robject.getName())) {
                    tableComponent = (TableTopComponent) topComponent;
                }
            }

            // Only an already open window is reloaded; no window is created when none matches.
            if (tableComponent != null) {
                table = tableComponent.getTable();
                // Icon and tooltip are read before `close()`, so they can be restored on the new
                // window after it opens.
                tooltip = tableComponent.getToolTipText();
                icon = tableComponent.getIcon();

                tableComponent.close();

                tableComponent = new TableTopComponent();
                tableComponent.setData(robject);
                tableComponent.open();

                tableComponent.setIcon(icon);
                tableComponent.setToolTipText(tooltip);

                // The old table's filter and condition are reapplied so the reloaded view shows
                // the same rows.
                if (table != null) {
                    tableComponent.getTable().setRowFilter((javax.swing.RowFilter) table.getRowFilter());
                    tableComponent.getTable().setTableCondition(table.getTableCondition());
                }

                tableComponent.requestActive();
            }
        }
    }
}
