package org.jalnezo.ride.robject.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jalnezo.ride.robject.table.RTable;

/**
 * Selects every cell of the table.
 */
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
