package org.jalnezo.ride.robject.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jalnezo.ride.robject.table.RTable;
import org.openide.awt.ActionID;
import org.openide.awt.ActionRegistration;

/**
 * Selects every cell of the table.
 */
@ActionID(category = "RTable", id = "org.jalnezo.ride.robject.action.SelectAllTableAction")
@ActionRegistration(displayName = "#CTL_SelectAllTableAction")
public final class SelectAllTableAction implements ActionListener {

    private final RTable context;

    public SelectAllTableAction(RTable context) {
        this.context = context;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        context.selectAll();
    }
}
