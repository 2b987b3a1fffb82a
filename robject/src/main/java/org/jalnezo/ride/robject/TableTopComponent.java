/*
 * Shows one R object's contents in a NetBeans window as a sortable, striped table, with a
 * line-number row header and a find bar along the bottom. The constructor builds the widgets
 * around a placeholder model. setData must then be called to bind the object: it installs the real
 * model and column factory, builds the title and HTML tooltip, wires header clicks, the context
 * popup and Ctrl+C copy, and subscribes to update events from the object's environment. Mouse
 * clicks put the table into the window's lookup so context actions can find it. On an ROBJECT
 * update event, the matching object is flagged out of sync and a notification offers to reopen it.
 */
package org.jalnezo.ride.robject;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.apache.commons.lang3.StringUtils;
import org.jalnezo.ride.environment.nodes.Column;
import org.jalnezo.ride.environment.nodes.REnvironment;
import org.jalnezo.ride.environment.nodes.REnvironmentEvent;
import org.jalnezo.ride.environment.nodes.REnvironmentFactory;
import org.jalnezo.ride.environment.nodes.RObject;
import org.jalnezo.ride.environment.nodes.RObjectUpdateEvent;
import org.jalnezo.ride.robject.action.CopySelectedTableContentAction;
import org.jalnezo.ride.robject.action.OpenRObjectAction;
import org.jalnezo.ride.robject.table.RFindBar;
import org.jalnezo.ride.robject.table.RResultSet;
import org.jalnezo.ride.robject.table.RTable;
import org.jalnezo.ride.robject.table.TableColumnFactory;
import org.jalnezo.ride.robject.table.TableModel;
import org.jalnezo.ride.robject.table.rowheader.JScrollPaneAdjuster;
import org.jalnezo.ride.robject.table.rowheader.RowTable;
import org.jalnezo.saside.util.notification.MessageType;
import org.jalnezo.saside.util.notification.NotifyUtil;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.openide.awt.ToolbarPool;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.Lookups;
import org.openide.windows.TopComponent;

import sun.swing.SwingUtilities2;

/**
 * Top component which displays the content of an R object as a table.
 */
@TopComponent.Description(preferredID = "TableTopComponent", iconBase = "org/jalnezo/ride/robject/resource/table.png", persistenceType = TopComponent.PERSISTENCE_NEVER)
public final class TableTopComponent extends TopComponent implements LookupListener {

    /**
     * Null until setData runs; setColumn reads it, so setColumn must not be called before setData.
     */
    private TableModel tableModel;
    /**
     * Backs the lookup associated in the constructor; setInstanceContent replaces whatever it
     * holds with the table.
     */
    private final InstanceContent instanceContent;
    private final JPopupMenu popupMenu;
    private RObject robject;
    /**
     * Obtained from the bound object's environment lookup in setData; resultChanged reads it, and
     * componentClosed detaches this window from it.
     */
    private Lookup.Result<RObjectUpdateEvent> lookupResult;

    public TableTopComponent() {

        initComponents();
        table.setColumnSelectionAllowed(true);
        table.setRowSelectionAllowed(true);
        table.setCellSelectionEnabled(true);
        table.setAutoResizeMode(RTable.AUTO_RESIZE_OFF);
        table.setResizable(true, true);
        // The row-number table is shown as the row header, and its own header fills the upper-left
        // corner so that corner lines up with the column header.
        final RowTable tableLineNumber = new RowTable(table);
        tableScrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, tableLineNumber.getTableHeader());
        tableScrollPane.setRowHeaderView(tableLineNumber);
        new JScrollPaneAdjuster(tableScrollPane);
        instanceContent = new InstanceContent();
        popupMenu = new JPopupMenu();
        // Exposes instanceContent as this window's lookup, so anything setInstanceContent places
        // there becomes visible to lookup-driven actions.
        associateLookup(new AbstractLookup(instanceContent));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        tableScrollPane = new javax.swing.JScrollPane();
        table = new RTable();
        searchPanel = new RFindBar(table);

        setLayout(new java.awt.BorderLayout());

        // Placeholder model with four empty rows and no columns; setData replaces it.
        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {},
                {},
                {},
                {}
            },
            new String [] {

            }
        ));
        tableScrollPane.setViewportView(table);

        add(tableScrollPane, java.awt.BorderLayout.CENTER);

        // Preferred size 542 by 35 with unbounded maximums, so in the PAGE_END slot the bar keeps
        // a 35-pixel height and stretches to the window width.
        javax.swing.GroupLayout searchPanelLayout = new javax.swing.GroupLayout(searchPanel);
        searchPanel.setLayout(searchPanelLayout);
        searchPanelLayout.setHorizontalGroup(
            searchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 542, Short.MAX_VALUE)
        );
        searchPanelLayout.setVerticalGroup(
            searchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 35, Short.MAX_VALUE)
        );

        add(searchPanel, java.awt.BorderLayout.PAGE_END);
    }

    private javax.swing.JScrollPane tableScrollPane;
    private org.jalnezo.ride.robject.table.RTable table;
    private RFindBar searchPanel;

    @Override
    public void componentOpened() {
    }

    @Override
    public void componentClosed() {
        // Undoes the listener registration made in setData.
        lookupResult.removeLookupListener(this);
    }

    @Override
    protected void componentDeactivated() {
        super.componentDeactivated();
        // Restores the standard toolbar set when the focus leaves this window; componentActivated
        // switches it back.
        ToolbarPool.getDefault().setConfiguration("StandardToolbar");
    }

    @Override
    protected void componentActivated() {
        super.componentActivated();
        ToolbarPool.getDefault().setConfiguration("RRunToolbars");
    }

    void writeProperties(Properties p) {
        p.setProperty("version", "1.0");
    }

    void readProperties(Properties p) {
        p.getProperty("version");
    }

    /**
     * Binds the window to one object. Each call adds new mouse listeners, popup items and a lookup
     * listener without removing earlier ones, so a second call would duplicate them.
     */
    public void setData(RObject robject) {
        this.robject = robject;
        final RResultSet result = new RResultSet(robject);
        lookupResult = robject.getEnvironment().getLookup().lookupResult(RObjectUpdateEvent.class);
        lookupResult.addLookupListener(this);
        // Set before the model so that the columns built when the new model is installed come from
        // this factory.
        table.setColumnFactory(new TableColumnFactory(robject));
        tableModel = new TableModel(result);
        table.setModel(tableModel);
        setIcon(ImageUtilities.loadImage(robject.getIconResource()));
        // For an object named cars in an environment named work, the title reads "[work] cars".
        this.setDisplayName("[" + robject.getEnvironment().getName() + "] " + robject.getName());
        // The icon URL is resolved through the object's class loader. The detail rows below are
        // appended only when their value is non-empty or non-zero; for example, an object
        // reporting zero variables gets no "Number of variables" row.
        String tooltip = "<HTML><TABLE><TR><TD><IMG SRC=\"" + robject.getClass().getClassLoader().getResource(robject.getIconResource()).toString() + "\"></TD><TD><CENTER>" + robject.getRObjectInfos().getLabel() + "<BR><FONT COLOR='BLUE'><B>" + robject.getEnvironment().getName() + "." + robject.getName() + "</B></FONT></CENTER></TD></TR></TABLE><HR>";
        if (!robject.getRObjectInfos().getType().isEmpty()) {
            tooltip += "<DIV WIDTH = 300><TABLE><TR><TD><B>Type</B>: </TD><TD>" + robject.getRObjectInfos().getType().trim() + "</TD></TR>";
        }
        if (robject.getRObjectInfos().getNumberOfPhysicalObs() != 0) {
            tooltip += "<TR><TD><B>Number of observations</B>: </TD><TD>" + robject.getRObjectInfos().getNumberOfPhysicalObs() + "</TD></TR>";
        }
        if (robject.getRObjectInfos().getNumberOfVariables() != 0) {
            tooltip += "<TR><TD><B>Number of variables</B>: </TD><TD>" + robject.getRObjectInfos().getNumberOfVariables() + "</TD></TR>";
        }
        if (!robject.getRObjectInfos().getLongestVariableName().isEmpty()) {
            tooltip += "<TR><TD><B>Longest variable name</B>: </TD><TD>" + robject.getRObjectInfos().getLongestVariableName() + "</TD></TR>";
        }
        if (!robject.getRObjectInfos().getLongestLabel().isEmpty()) {
            tooltip += "<TR><TD><B>Longest variable label</B>: </TD><TD>" + robject.getRObjectInfos().getLongestLabel() + "</TD></TR>";
        }
        tooltip += "</TABLE></DIV></HTML>";
        this.setToolTipText(tooltip);
        table.setColumnControlVisible(true);
        table.setHorizontalScrollEnabled(true);
        table.setShowGrid(true, true);
        table.addHighlighter(HighlighterFactory.createSimpleStriping());
        // A third click on a header returns the column to its unsorted order.
        table.setSortOrderCycle(SortOrder.ASCENDING, SortOrder.DESCENDING, SortOrder.UNSORTED);

        final JTableHeader header = table.getTableHeader();
        header.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int col = header.columnAtPoint(e.getPoint());
                // While the header shows the east-resize cursor, the click ends a column-border
                // drag, so it is consumed instead of selecting the column.
                if (header.getCursor().getType() == Cursor.E_RESIZE_CURSOR) {
                    e.consume();
                    return;
                } else {
                    // Any other click selects the whole column and publishes the table for
                    // actions.
                    selectColumn(col);
                    setInstanceContent();
                }
            }
        });

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Every press on the table body republishes the table, so actions looking it up
                // see this window's table.
                setInstanceContent();
            }
        });

        // Each action registered under the Actions/RTable folder becomes a popup item, in lookup
        // order; the same listener serves both the body and the header.
        final Collection<? extends Action> rTableEventActions = Lookups.forPath("Actions/RTable").lookupAll(Action.class);

        for (Action action : rTableEventActions) {
            final JMenuItem menuItem = new JMenuItem(action);
            menuItem.setEnabled(true);
            popupMenu.add(menuItem);
        }
        MouseListener popupListener = new PopupListener();
        table.addMouseListener(popupListener);
        table.getTableHeader().addMouseListener(popupListener);


        // Bound with WHEN_FOCUSED, so Ctrl+C copies only while the table itself has keyboard
        // focus.
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK, false);
        table.registerKeyboardAction(new CopySelectedTableContentAction(table), "Copy", copy, JComponent.WHEN_FOCUSED);

    }

    public void setInstanceContent() {
        // Setting a singleton replaces any earlier content rather than adding to it, so the lookup
        // holds at most this one table.
        instanceContent.set(Collections.singleton(table), null);
    }

    public void setColumn(Column column) {
        // The model index from findColumn is turned into a view index, so the view can differ from
        // model order after columns are moved or hidden. A column the table lacks selects nothing.
        int index = tableModel.findColumn(column.getColumnName());
        if (index != -1) {
            selectColumn(table.convertColumnIndexToView(index));
        }
    }

    /**
     * Selects every row of one view column, as a header click would. With 10 rows and colNumber 3,
     * rows 0 to 9 of column 3 end up selected. The column interval is set first even when the
     * table is empty, so an empty table still gets a column selection but no rows and no
     * scrolling.
     */
    public void selectColumn(int colNumber) {

        table.setColumnSelectionInterval(colNumber, colNumber);
        if ((table.getRowCount() > 0) && (table.getColumnCount() > 0)) {

            ListSelectionModel selModel = table.getSelectionModel();
            // Value-adjusting brackets each selection change so listeners see one finished change
            // instead of intermediate ones.
            selModel.setValueIsAdjusting(true);
            // The previous lead and anchor are captured, clamped to -1 when out of range, and then
            // restored without selecting, so the keyboard focus cell does not jump to the end of
            // the new selection.
            int oldLead = getAdjustedIndex(selModel.getLeadSelectionIndex(), true);
            int oldAnchor = getAdjustedIndex(selModel.getAnchorSelectionIndex(), true);
            table.setRowSelectionInterval(0, table.getRowCount() - 1);
            SwingUtilities2.setLeadAnchorWithoutSelection(selModel, oldLead, oldAnchor);
            selModel.setValueIsAdjusting(false);

            selModel = table.getColumnModel().getSelectionModel();
            selModel.setValueIsAdjusting(true);
            oldLead = getAdjustedIndex(selModel.getLeadSelectionIndex(), false);
            oldAnchor = getAdjustedIndex(selModel.getAnchorSelectionIndex(), false);
            table.setColumnSelectionInterval(colNumber, colNumber);
            SwingUtilities2.setLeadAnchorWithoutSelection(selModel, oldLead, oldAnchor);
            selModel.setValueIsAdjusting(false);

            // Row 0 is used only to get the column's horizontal bounds; the vertical position is
            // kept by scrollColumnToVisible.
            scrollColumnToVisible(0, colNumber);
        }
    }

    /**
     * Scrolls horizontally to the given column, keeping the current vertical position.
     */
    private void scrollColumnToVisible(int row, int vColIndex) {
        // Without a viewport parent there is nothing to scroll.
        if (!(table.getParent() instanceof JViewport)) {
            return;
        }
        JViewport viewport = (JViewport) table.getParent();
        // Scroll the area into view.
        Rectangle rect = table.getCellRect(row, vColIndex, true);
        Point pt = viewport.getViewPosition();
        rect.setLocation(rect.x, pt.y);
        table.scrollRectToVisible(rect);
    }

    /**
     * Returns the index if it lies within the row (or column) count, otherwise -1.
     */
    private int getAdjustedIndex(int index, boolean row) {
        // Negative indexes pass through unchanged since they are below any count; with 10 rows, a
        // lead of 12 becomes -1.
        int compare = row ? table.getRowCount() : table.getColumnCount();
        return index < compare ? index : -1;
    }

    @Override
    public void resultChanged(LookupEvent ev) {
        // All current events are fetched, but the loop below keeps only the last one, so only the
        // latest event is handled.
        final Collection<? extends RObjectUpdateEvent> colResult = lookupResult.allInstances();

        if (!colResult.isEmpty()) {
            RObjectUpdateEvent event = null;
            for (final Iterator<? extends RObjectUpdateEvent> it = colResult.iterator(); it.hasNext();) {
                event = it.next();
            }
            // Only ROBJECT events mark an object as out of sync. All other types are ignored.
            if (event.getType() == REnvironmentEvent.ROBJECT) {

                List<REnvironment> environments = REnvironmentFactory.getEnvironments();
                REnvironment lib = null;
                RObject data = null;
                for (REnvironment library : environments) {
                    // Environment names match case-insensitively against the trimmed name in the
                    // event.
                    if (library.getName().equalsIgnoreCase(event.getEnvironment().trim())) {
                        lib = library;
                        break;
                    }
                }
                // An environment that is not listed has no object to flag.
                if (lib == null) {
                    return;
                }
                final List<RObject> robjects = lib.getRObjects();
                for (RObject obj : robjects) {
                    // The object name is the text before the first dot: "cars.mpg" gives "cars",
                    // and a name with no dot is used whole.
                    final String dataName = StringUtils.substringBefore(event.getRObject().trim(), ".");
                    if (obj.getName().equalsIgnoreCase(dataName.trim())) {
                        data = obj;
                        break;
                    }
                }
                if (data == null) {
                    return;
                }
                // Any matching object in any environment is flagged, not only the one this window
                // shows.
                data.setOutOfSync(true);
                // Clicking the notification runs OpenRObjectAction on the flagged object.
                NotifyUtil.show("Object " + data.getEnvironment().getName() + "." + data.getName() + " has been updated", "Click here to refresh", MessageType.INFO, new OpenRObjectAction(data), true);
            }
        }
    }

    public RTable getTable() {
        return table;
    }

    /**
     * Shows the popup on both press and release because platforms differ on which of the two is
     * the popup trigger.
     */
    class PopupListener extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        private void showPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }
}
