/*
 * Filters an RTable down to chosen values of its selected cells and keeps an R condition that
 * matches the same rows. actionPerformed gathers the distinct selected values, plus an all item,
 * into a FilterDialog and shows it without waiting for the user. Its OK button runs filterTable,
 * which ORs exact-match filters within each column, ANDs the columns together and ANDs the result
 * with any filter already on the table. The condition string is built alongside as col %in% c(...)
 * terms joined by &, and the object's window gets a filter badge and a rebuilt tooltip.
 */
package org.jalnezo.ride.robject.action;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.RowFilter;

import org.jalnezo.ride.environment.nodes.RObject;
import org.jalnezo.ride.robject.TableTopComponent;
import org.jalnezo.ride.robject.table.RTable;
import org.jalnezo.ride.robject.table.TableModel;
import org.jalnezo.ride.robject.table.TableValue;
import org.jalnezo.ride.robject.uiutils.CheckListItem;
import org.jalnezo.ride.robject.uiutils.FilterDialog;
import org.jalnezo.saside.util.image.ImageScaler;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.ImageUtilities;
import org.openide.windows.TopComponent;
import org.openide.awt.ActionID;
import org.openide.awt.ActionRegistration;

@ActionID(category = "RTable", id = "org.jalnezo.ride.robject.action.FilterTableAction")
@ActionRegistration(displayName = "#CTL_FilterTableAction")
public final class FilterTableAction implements ActionListener {

    private final RTable context;
    private final TableModel tableModel;
    /**
     * There is one dialog per action instance, refilled on each run, so filterTable reads the
     * ticks from the dialog shown last.
     */
    private final FilterDialog filterDialog;
    /**
     * Taken from the first selected cell and then kept: it is set only while null, so later runs
     * reuse the first RObject found.
     */
    private RObject robject;

    public FilterTableAction(RTable context) {
        this.context = context;
        tableModel = (TableModel) context.getModel();
        filterDialog = new FilterDialog();
    }

    @Override
    public void actionPerformed(ActionEvent ev) {

        int[] selectRows = context.getSelectedRows();
        int[] selectColumns = context.getSelectedColumns();
        // A TreeSet keeps the items sorted and holds items that CheckListItem's ordering finds
        // equal only once.
        SortedSet<CheckListItem> selectedList = new TreeSet<>();
        // The item built with no argument is the all entry, which filterTable skips through
        // isAll().
        selectedList.add(new CheckListItem());

        for (int col : selectColumns) {

            for (int row : selectRows) {
                // View indexes are converted to model indexes so that the right cell is read after
                // sorting or filtering.
                TableValue val = (TableValue) tableModel.getValueAt(context.convertRowIndexToModel(row), context.convertColumnIndexToModel(col));
                selectedList.add(new CheckListItem(val));

                if (robject == null) {
                    robject = val.getColumn().getRObject();
                }
            }
        }

        if (!selectedList.isEmpty()) {
            filterDialog.setListValues(selectedList);
            createFilterDialog();
        }
    }

    private void createFilterDialog() {
        JButton ok = new JButton();
        ok.setText("OK");
        JButton cancel = new JButton();
        cancel.setText("Cancel");

        ok.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent arg0) {
                filterTable();
            }
        });

        // The two custom buttons take the place of the YES/NO options.
        NotifyDescriptor nd = new NotifyDescriptor.Confirmation(filterDialog, "Filter...", NotifyDescriptor.YES_NO_OPTION, NotifyDescriptor.PLAIN_MESSAGE);
        nd.setOptions(new Object[]{ok, cancel});
        // notifyLater returns at once and the dialog appears afterwards. The filter is applied
        // only when OK's listener calls filterTable, and Cancel has no listener, so it changes
        // nothing.
        DialogDisplayer.getDefault().notifyLater(nd);
    }

    private void filterTable() {
        // An empty selection returns without touching the filter or the condition.
        Object[] values = filterDialog.getSelectedListValues();

        if (values.length == 0) {
            return;
        }

        // Both maps are keyed by column name and filled together, so within a column the n-th
        // filter and the n-th condition value come from the same ticked item.
        Map<String, List<RowFilter<javax.swing.table.TableModel, Object>>> filterMap = new HashMap<>();
        Map<String, List<String>> conditionMap = new HashMap<>();

        for (Object value : values) {
            CheckListItem checkValue = (CheckListItem) value;
            if (!checkValue.isAll()) {
                List<RowFilter<javax.swing.table.TableModel, Object>> currentList = filterMap.get(checkValue.getTableValue().getColumn().getColumnName());
                List<String> currentCondition = conditionMap.get(checkValue.getTableValue().getColumn().getColumnName());

                if (currentList == null) {
                    currentList = new ArrayList<>();
                    currentCondition = new ArrayList<>();

                    filterMap.put(checkValue.getTableValue().getColumn().getColumnName(), currentList);
                    conditionMap.put(checkValue.getTableValue().getColumn().getColumnName(), currentCondition);
                }

                // getColumnIndex() minus one is the column index given to the filter, so a column
                // whose index is 3 is filtered on column 2.
                int column = checkValue.getTableValue().getColumn().getColumnIndex() - 1;
                // The pattern is the quoted whole text, so a cell matches only when it equals the
                // value, as in the %in% condition; e.g. 1 does not match 10.
                RowFilter<javax.swing.table.TableModel, Object> rf = RowFilter.regexFilter("^" + Pattern.quote(checkValue.getTableValue().toString()) + "$", column);
                currentList.add(rf);
                String conStr;

                // Character and factor columns (R holds a factor's values as text) get quoted
                // values in the R condition. Other types go in as bare trimmed text.
                String columnType = checkValue.getTableValue().getColumn().getColumnType();
                if (columnType.equalsIgnoreCase("CHARACTER") || columnType.equalsIgnoreCase("FACTOR") || columnType.equalsIgnoreCase("ORDERED")) {
                    conStr = RObject.rQuote(checkValue.getTableValue().getNativeValue().toString().trim());
                } else {
                    conStr = checkValue.getTableValue().getNativeValue().toString().trim();
                }

                currentCondition.add(conStr);
            }
        }

        Set<String> keys = filterMap.keySet();
        List<RowFilter<javax.swing.table.TableModel, Object>> allFilterList = new ArrayList<>();
        List<String> allConditionList = new ArrayList<>();

        for (String key : keys) {

            List<RowFilter<javax.swing.table.TableModel, Object>> f = filterMap.get(key);
            List<String> condList = conditionMap.get(key);
            // Within one column the values are alternatives: ticking 1 and 2 in x keeps the rows
            // whose x cell is 1 or 2.
            RowFilter<javax.swing.table.TableModel, Object> colFilter = RowFilter.orFilter(f);
            allFilterList.add(colFilter);
            String str = "";
            for (String s : condList) {
                if (str.isEmpty()) {
                    str = s.trim();
                } else {
                    str = str + ", " + s.trim();
                }
            }

            // For those two values the term is x %in% c(1, 2), with the column name used as it
            // stands.
            str = key + " %in% c(" + str.trim() + ")";
            allConditionList.add(str);
        }

        // Across columns every term must hold. A HashMap gives no fixed key order, so the terms
        // can come out in a different order for the same ticks. With only the all item ticked the
        // list is empty, and an AND of no filters excludes no row.
        RowFilter<javax.swing.table.TableModel, Object> allFilter = RowFilter.andFilter(allFilterList);
        String AllStrCondition = "";
        for (String s : allConditionList) {
            if (AllStrCondition.isEmpty()) {
                AllStrCondition = s;
            } else {
                AllStrCondition = AllStrCondition + " & " + s;
            }
        }

        // The existing filter is kept and ANDed in, so each run narrows the rows further. Only
        // FilterClearTableAction removes the stack.
        RowFilter<javax.swing.table.TableModel, Object> existingFilter = (RowFilter<javax.swing.table.TableModel, Object>) context.getRowFilter();
        List<RowFilter<javax.swing.table.TableModel, Object>> finalFilterList = new ArrayList<>();
        finalFilterList.add(allFilter);

        if (existingFilter != null) {
            finalFilterList.add(existingFilter);
        }

        context.setRowFilter(RowFilter.andFilter(finalFilterList));

        String existingCondition = context.getTableCondition();
        String finalCondition;

        // Ticking only the "(All)" item adds no condition, so the existing one stays as it is.
        if (AllStrCondition.isEmpty()) {
            finalCondition = existingCondition;
        } else if (existingCondition.isEmpty()) {
            finalCondition = AllStrCondition;
        } else {
            // Example: an existing x %in% c(1) and a new y term give (x %in% c(1)) & (y %in%
            // c(...)), so filtering again and again nests the parentheses.
            finalCondition = "(" + existingCondition + ") & (" + AllStrCondition + ")";
        }

        context.setTableCondition(finalCondition);

        if (robject != null) {
            Set<TopComponent> topComponents = TopComponent.getRegistry().getOpened();
            TableTopComponent tableComponent = null;

            // The window is matched as in FilterClearTableAction: by the display name
            // "[environment] name", with the last match winning and the match cast to
            // TableTopComponent.
            for (TopComponent topComponent : topComponents) {
                if (topComponent.getDisplayName() == null ? "[" + robject.getEnvironment().getName() + "] " + robject.getName() == null : topComponent.getDisplayName().equals("[" + robject.getEnvironment().getName() + "] " + robject.getName())) {
                    tableComponent = (TableTopComponent) topComponent;
                }
            }

            if (tableComponent != null) {
                Image imgFilter = ImageUtilities.loadImage("org/jalnezo/ride/robject/resource/filter.png");
                // The filter image is scaled to 10 by 10 and merged at offset 6,6 over the current
                // icon. The badge is merged again on each run, and FilterClearTableAction restores
                // the plain icon.
                BufferedImage scaledImage = ImageScaler.scaleImage((BufferedImage) imgFilter, BufferedImage.TYPE_INT_ARGB_PRE, 10, 10);
                Image img = ImageUtilities.mergeImages(tableComponent.getIcon(), scaledImage, 6, 6);
                tableComponent.setIcon(img);
                // The tooltip is rebuilt as in FilterClearTableAction, from the object's current
                // infos.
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
