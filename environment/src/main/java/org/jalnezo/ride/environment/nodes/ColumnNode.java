/*
 * Shows one Column as a leaf in the explorer tree and carries the column in its lookup. The icon
 * follows the column type, the popup and double-click action is SelectColumnAction unless the
 * owning object is a function, and the property sheet lists five read-only values from the
 * column's Info. Cut and copy add the column itself under RColumnFlavor beside the default node
 * transfer, so drop targets can receive it.
 */
package org.jalnezo.ride.environment.nodes;

import java.awt.Image;
import java.awt.datatransfer.Transferable;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.Action;

import org.openide.ErrorManager;
import org.openide.awt.Actions;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.ImageUtilities;
import org.openide.util.datatransfer.ExTransferable;
import org.openide.util.lookup.Lookups;

class ColumnNode extends AbstractNode implements PropertyChangeListener {

    private final Column column;

    public ColumnNode(Column column) {
        // Children.LEAF gives no expand handle. The lookup holds only this column, which
        // createSheet and the clipboard methods fetch back.
        super(Children.LEAF, Lookups.singleton(column));
        this.column = column;
        setDisplayName(column.getColumnName());
        setShortDescription(column.getColumnName());
    }

    @Override
    public Image getIcon(int type) {
        return ImageUtilities.loadImage(column.getIconResource());
    }

    @Override
    public Image getOpenedIcon(int type) {
        return getIcon(type);
    }

    @Override
    public Action[] getActions(boolean popup) {
        // The type test ignores case; for a function the node offers no popup or double-click
        // action. Actions.forID finds the registered action by its category and id.
        if (!column.getRObject().getType().equalsIgnoreCase("function")) {
            return new Action[]{
                Actions.forID("File", "org.jalnezo.ride.robject.action.SelectColumnAction")
            };
        } else {
            return null;
        }
    }

    @Override
    protected Sheet createSheet() {
        Sheet sheet = Sheet.createDefault();

        Sheet.Set ss = Sheet.createPropertiesSet();
        ss.setName("main");
        ss.setDisplayName("Properties");

        Column dataset = getLookup().lookup(Column.class);

        Column.Info infos = dataset.getColumnInfos();

        try {
            // A Reflection property with a getter name and a null setter is read-only; the getter
            // is called on infos by name, and NoSuchMethodException is thrown if it does not
            // exist.
            Property internalProp = new PropertySupport.Reflection(infos, String.class, "getEnvironment", null);
            Property internalProp2 = new PropertySupport.Reflection(infos, String.class, "getRObject", null);
            Property internalProp3 = new PropertySupport.Reflection(infos, String.class, "getRObjectType", null);
            Property internalProp4 = new PropertySupport.Reflection(infos, String.class, "getColumnName", null);
            Property internalProp5 = new PropertySupport.Reflection(infos, String.class, "getColumnType", null);
            // With no display name set, these names are the labels shown in the sheet.
            internalProp.setName("Environment");
            internalProp2.setName("Object");
            internalProp3.setName("Object Type");
            internalProp4.setName("Name");
            internalProp5.setName("Type");

            ss.put(internalProp);
            ss.put(internalProp2);
            ss.put(internalProp3);
            ss.put(internalProp4);
            ss.put(internalProp5);
        } catch (NoSuchMethodException ex) {
            ErrorManager.getDefault();
        }

        sheet.put(ss);
        return sheet;
    }

    //
    // PropertyChangeListener impl
    //
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }

    //Double click
    @Override
    public Action getPreferredAction() {
        if (!column.getRObject().getType().equalsIgnoreCase("function")) {
            return Actions.forID("File", "org.jalnezo.ride.robject.action.SelectColumnAction");
        } else {
            return null;
        }
    }

    @Override
    public Transferable clipboardCut() throws IOException {
        // ExTransferable.create wraps the platform's node transfer so the column flavor can be
        // added beside the flavors it already offers.
        Transferable deflt = super.clipboardCut();
        ExTransferable added = ExTransferable.create(deflt);
        added.put(new ExTransferable.Single(RColumnFlavor.RCOLUMN_FLAVOR) {
            @Override
            protected Column getData() {
                // Resolved from this node's lookup when the data is asked for, not when the
                // transfer is created.
                return ColumnNode.this.getLookup().lookup(Column.class);
            }
        });
        return added;
    }

    @Override
    public Transferable clipboardCopy() throws IOException {
        Transferable deflt = super.clipboardCopy();
        ExTransferable added = ExTransferable.create(deflt);
        added.put(new ExTransferable.Single(RColumnFlavor.RCOLUMN_FLAVOR) {
            @Override
            protected Column getData() {
                return ColumnNode.this.getLookup().lookup(Column.class);
            }
        });
        return added;
    }

}
