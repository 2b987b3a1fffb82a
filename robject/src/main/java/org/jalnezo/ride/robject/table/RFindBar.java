/*
 * A find bar for an RTable that searches through the table's own Searchable and shows label, field
 * and next/previous buttons on the left with a close button on the right. The constructor stores a
 * "find" action in the table's action map; that action shows the bar and moves keyboard focus
 * onward from it, and a client property turns on match highlighting. Closing through the button
 * runs the inherited cancel and then hides the bar, and the same "find" action brings it back.
 */
package org.jalnezo.ride.robject.table;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.JXFindBar;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.action.AbstractActionExt;
import org.openide.util.ImageUtilities;

/**
 * Extends {@link org.jdesktop.swingx.JXFindBar} use with different table (RTable)
 */
public class RFindBar extends JXFindBar {

    private final RTable table;
    private final JButton close;

    /**
     * Create a new instance of RFindBar
     * @param table RTable instance
     */
    public RFindBar(RTable table) {

        // Matches are looked up and highlighted through the table's Searchable, so the bar only
        // ever searches this one table.
        super(table.getSearchable());
        this.table=table;

        // The icon comes from a classpath resource path; the true argument asks ImageUtilities for
        // a localized variant.
        close = new JButton(ImageUtilities.loadImageIcon("org/jalnezo/ride/robject/resource/close.png",true));
        close.setToolTipText("Close Search/Filter Bar");
        close.setBorder(new EmptyBorder(1, 1, 1, 1));

        Action find = new AbstractActionExt() {
            @Override
            public void actionPerformed(ActionEvent e) {
                RFindBar.this.setVisible(true);
                // Shows the bar first, then passes focus to the next component after it in
                // traversal order.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(RFindBar.this);
            }
        };

        // Any key binding on the table that resolves to the "find" name now runs this action.
        table.getActionMap().put("find",find);
        table.putClientProperty("match.highlighter", Boolean.TRUE);

        // Enforce bar visibility
        setVisible(true);

    }

    /**
     * Build the component.
     */
    protected void build() {

        JXPanel pane = new JXPanel();
        pane.setLayout(new FlowLayout(SwingConstants.LEADING));
        pane.add(searchLabel);
        pane.add(new JLabel(":"));
        pane.add(new JLabel("  "));
        pane.add(searchField);
        pane.add(findNext);
        pane.add(findPrevious);

        JXPanel rightpane = new JXPanel();
        rightpane.setLayout(new FlowLayout(SwingConstants.TRAILING));
        rightpane.add(close);

        // BorderLayout keeps the search controls pinned to the west and the close button to the
        // east as the bar is resized.
        BorderLayout layout = new BorderLayout();
        setLayout(layout);
        add(pane, BorderLayout.WEST);
        add(rightpane, BorderLayout.EAST);

    }

    /**
     * Cancel the search
     */
    @Override
    public void cancel() {
        // Runs the inherited cancel before hiding, so the search state is reset before the bar
        // disappears.
        super.cancel();
        setVisible(false);
    }

    /**
     * Bind listeners
     */
    @Override
    protected void bind() {

        // Keeps the inherited bindings and then adds the close button handler.
        super.bind();

        close.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancel();
            }

        });

    }

}
