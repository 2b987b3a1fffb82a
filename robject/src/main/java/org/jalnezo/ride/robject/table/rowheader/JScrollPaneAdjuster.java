package org.jalnezo.ride.robject.table.rowheader;

import java.awt.Point;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps the row header of a scroll pane in step with its main view, so the row numbers stay
 * beside their rows whichever of the two is scrolled.
 */
public class JScrollPaneAdjuster implements ChangeListener {

    private final JScrollPane pane;

    public JScrollPaneAdjuster(JScrollPane pane) {
        this.pane = pane;
        pane.getViewport().addChangeListener(this);
        // A row header set after construction gets no listener of its own.
        if (pane.getRowHeader() != null) {
            pane.getRowHeader().addChangeListener(this);
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        JViewport rowHeader = pane.getRowHeader();
        JViewport viewport = pane.getViewport();
        if (rowHeader == null || rowHeader.getView() == null || viewport.getView() == null) {
            return;
        }
        JViewport source = (JViewport) e.getSource();
        JViewport target = source == viewport ? rowHeader : viewport;
        Point from = source.getViewPosition();
        Point to = target.getViewPosition();
        // Only y is copied; each side keeps its own x. The check stops the two listeners from
        // echoing each other.
        if (from.y != to.y) {
            target.setViewPosition(new Point(to.x, from.y));
        }
    }
}
