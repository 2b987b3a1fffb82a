package org.jalnezo.ride.robject.uiutils;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentListener;

import org.jdesktop.swingx.JXList;
import org.jdesktop.swingx.prompt.PromptSupport;

/**
 * Panel with a searchable check box list used for filtering.
 */
public class FilterDialog extends javax.swing.JPanel {

    private JXList lstItems;
    private javax.swing.JScrollPane scrollPaneItems;
    private javax.swing.JTextField txtSearch;

    public FilterDialog() {
        initComponents();

        initList();
    }

    private void initList() {
        PromptSupport.setPrompt("Search ...", txtSearch);
        lstItems.setCellRenderer(new CheckListRenderer());
        lstItems.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Next, add a mouse listener to the JList that will change the state of the
        // selected check box.
        lstItems.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                JXList list = (JXList) event.getSource();
                // Get index of item clicked
                int index = list.locationToIndex(event.getPoint());
                // Clicking below the last row still yields the nearest row's index from
                // locationToIndex, so the click toggles that row.
                CheckListItem item = (CheckListItem) list.getElementAt(index);
                // The "(All)" item is assumed to sit at index 0, which is why every loop over the
                // others starts at 1.
                if (item.isAll()) {// the "(All)" item toggles every other item
                    // check if one item is not selected
                    int size = list.getElementCount();
                    boolean notSelected = false;
                    for (int i = 1; i < size; i++) {
                        CheckListItem currentItem = (CheckListItem) list.getElementAt(i);
                        if (!currentItem.isSelected()) {
                            notSelected = true;
                            break;
                        }
                    }
                    // If any item is unchecked the click checks everything, otherwise it unchecks
                    // everything, so a partly checked list always becomes fully checked first.
                    if (notSelected) {
                        // if one is not selected we select all
                        for (int i = 1; i < size; i++) {
                            CheckListItem currentItem = (CheckListItem) list.getElementAt(i);
                            currentItem.setSelected(true);
                            list.repaint(list.getCellBounds(i, i));
                            // and select all too
                            item.setSelected(true);
                            list.repaint(list.getCellBounds(index, index));
                        }
                    } else {
                        // else we deselect
                        for (int i = 1; i < size; i++) {
                            CheckListItem currentItem = (CheckListItem) list.getElementAt(i);
                            currentItem.setSelected(false);
                            list.repaint(list.getCellBounds(i, i));
                            // and deselect all too
                            item.setSelected(false);
                            list.repaint(list.getCellBounds(index, index));
                        }
                    }
                } else {
                    // Toggle selected state
                    item.setSelected(!item.isSelected());

                    // Repaint cell
                    list.repaint(list.getCellBounds(index, index));
                }
            }
        });
        // The row sorter is what lets setRowFilter in SearchFieldListener hide rows; indices in
        // the click handler are view indices after filtering.
        lstItems.setAutoCreateRowSorter(true);
        final DocumentListener listener = new SearchFieldListener(lstItems);
        txtSearch.getDocument().addDocumentListener(listener);
    }

    /**
     * The list shows items in the set's sort order, so compareTo decides where "(All)" appears.
     */
    public void setListValues(SortedSet<CheckListItem> invalues) {
        lstItems.setListData(invalues.toArray());
        lstItems.requestFocusInWindow();
    }

    /**
     * The checked items among the rows the list shows, read from the items themselves, since the
     * renderer mirrors them into the list selection only for the rows it paints.
     */
    public Object[] getSelectedListValues() {
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < lstItems.getElementCount(); i++) {
            if (((CheckListItem) lstItems.getElementAt(i)).isSelected()) {
                values.add(lstItems.getElementAt(i));
            }
        }
        return values.toArray();
    }

    // Renders each item as a check box and keeps the list selection
    // in sync with the item's checked state
    class CheckListRenderer extends JCheckBox implements ListCellRenderer {

        /*
         * Sets up the check box to display the item text and its checked state.
         */
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean hasFocus) {
            // Set the state of the checkbox
            setEnabled(list.isEnabled());
            // The checkbox tick comes from the item's own flag, not from the list's isSelected
            // argument.
            setSelected(((CheckListItem) value).isSelected());
            setFont(list.getFont());
            setBackground(list.getBackground());
            setForeground(list.getForeground());
            setText(value.toString());
            setBorder(new EmptyBorder(1, 1, 1, 1));

            // and set the select/deselect (over-lay)
            if (((CheckListItem) value).isSelected()) {
                list.addSelectionInterval(index, index);
            } else {
                list.removeSelectionInterval(index, index);
            }
            return this;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        txtSearch = new javax.swing.JTextField();
        scrollPaneItems = new javax.swing.JScrollPane();
        lstItems = new JXList();

        txtSearch.setText(org.openide.util.NbBundle.getMessage(FilterDialog.class, "FilterDialog.txtSearch.text")); // NOI18N
        txtSearch.setToolTipText(org.openide.util.NbBundle.getMessage(FilterDialog.class, "FilterDialog.txtSearch.toolTipText")); // NOI18N

        scrollPaneItems.setViewportView(lstItems);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(txtSearch)
                .addComponent(scrollPaneItems, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 251, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(11, 11, 11)
                .addComponent(txtSearch, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(scrollPaneItems, javax.swing.GroupLayout.PREFERRED_SIZE, 204, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
    }
}
