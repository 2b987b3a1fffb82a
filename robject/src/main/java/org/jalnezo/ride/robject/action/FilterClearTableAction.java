/*
 * Removes every row filter from an RTable and empties its filter condition. It then finds the open
 * window that shows the table's RObject and gives it back its plain icon and a rebuilt tooltip.
 * This undoes what FilterTableAction adds: the stacked RowFilter, the R condition string and the
 * filter badge on the window icon.
 */
package org.jalnezo.ride.robject.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import org.jalnezo.ride.environment.nodes.RObject;
import org.jalnezo.ride.robject.TableTopComponent;
import org.jalnezo.ride.robject.table.RTable;
import org.jalnezo.ride.robject.table.TableModel;
import org.jalnezo.ride.robject.table.TableValue;
import org.openide.util.ImageUtilities;
import org.openide.windows.TopComponent;
import org.openide.awt.ActionID;
import org.openide.awt.ActionRegistration;

@ActionID(category = "RTable", id = "org.jalnezo.ride.robject.action.FilterClearTableAction")
@ActionRegistration(displayName = "#CTL_FilterClearTableAction")
public final class FilterClearTableAction implements ActionListener {

    private final RTable context;
    private final TableModel tableModel;
    /**
     * Set on each run from the first model cell, not fixed when the action is built.
     */
    private RObject robject;

    public FilterClearTableAction(RTable context) {
        this.context = context;
        tableModel = (TableModel) context.getModel();
    }

    @Override
    public void actionPerformed(ActionEvent ev) {

        // The cell at model row 0, column 0 is the only source of the RObject. If it is null, the
        // action stops before clearing anything.
        TableValue val = (TableValue) tableModel.getValueAt(0, 0);
        if (val == null) {
            return;
        }

        // A null filter drops all stacked filters at once, since FilterTableAction ANDs each new
        // filter with the one already set.
        context.setRowFilter(null);
        // With an empty condition, the next FilterTableAction run starts a fresh condition instead
        // of wrapping an old one in parentheses.
        context.setTableCondition("");

        robject = val.getColumn().getRObject();

        if (robject != null) {
            Set<TopComponent> topComponents = TopComponent.getRegistry().getOpened();
            TableTopComponent tableComponent = null;

            // The window is matched by the display name "[environment] name". A null display name
            // never matches, because the built string is never null. If several windows match, the
            // last one in the iteration wins, and the cast assumes it is a TableTopComponent.
            for (TopComponent topComponent : topComponents) {
                if (topComponent.getDisplayName() == null ? "[" + robject.getEnvironment().getName() + "] " + robject.getName() == null : topComponent.getDisplayName().equals("[" + robject.getEnvironment().getName() + "] " + robject.getName())) {
                    tableComponent = (TableTopComponent) topComponent;
                }
            }

            if (tableComponent != null) {
                // Loading the object's own icon replaces the icon that FilterTableAction merged
                // with the filter badge.
                tableComponent.setIcon(ImageUtilities.loadImage(robject.getIconResource()));
                // The tooltip is rebuilt from scratch: a header with the icon, the label and
                // environment.name, then one row for each info that is non-empty or non-zero.
                String tooltip = "<HTML><TABLE><TR><TD><IMG SRC=\""
                        + robject.getClass().getClassLoader().getResource(robject.getIconResource()).toString()
                        + "\"></TD>"
                        + "<TD>"
                        + "<CENTER>"
                        + robject.getRObjectInfos().getLabel()
                        + "<BR>"
                        + "<FONT COLOR='BLUE'><B>"
                        + robject.getEnvironment().getName() + "." + robject.getName()
                        + "</B></FONT>"
                        + "</CENTER>"
                        + "</TD>"
                        + "</TR>"
                        + "</TABLE>"
                        + "<HR>";
                if (!robject.getRObjectInfos().getType().isEmpty()) {
                    tooltip = tooltip + "<DIV WIDTH = 300><TABLE><TR><TD><B>Type</B>: </TD><TD>" + robject.getRObjectInfos().getType().trim() + "</TD></TR>";
                }

                if (robject.getRObjectInfos().getNumberOfPhysicalObs() != 0) {
                    tooltip = tooltip + "<TR><TD><B>Number of observations</B>: </TD><TD>" + robject.getRObjectInfos().getNumberOfPhysicalObs() + "</TD></TR>";
                }

                if (robject.getRObjectInfos().getNumberOfVariables() != 0) {
                    tooltip = tooltip + "<TR><TD><B>Number of variables</B>: </TD><TD>" + robject.getRObjectInfos().getNumberOfVariables() + "</TD></TR>";
                }

                if (!robject.getRObjectInfos().getLongestVariableName().isEmpty()) {
                    tooltip = tooltip + "<TR><TD><B>Longest variable name</B>: </TD><TD>" + robject.getRObjectInfos().getLongestVariableName() + "</TD></TR>";
                }

                if (!robject.getRObjectInfos().getLongestLabel().isEmpty()) {
                    tooltip = tooltip + "<TR><TD><B>Longest variable label</B>: </TD><TD>" + robject.getRObjectInfos().getLongestLabel() + "</TD></TR>";
                }
                tooltip = tooltip + "</TABLE></DIV></HTML>";
                tableComponent.setToolTipText(tooltip);
            }
        }
    }
}
