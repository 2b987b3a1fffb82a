package org.jalnezo.ride.environment.nodes;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

import org.openide.ErrorManager;
import org.openide.awt.Actions;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.ImageUtilities;
import org.openide.util.lookup.Lookups;

/**
 * Leaf node for a Column. The column is placed in the node's lookup so that selection-based
 * actions can find it.
 */
class ColumnNode extends AbstractNode implements PropertyChangeListener {

    private final Column column;

    public ColumnNode(Column column) {
        super(Children.LEAF, Lookups.singleton(column));
        this.column = column;
        setDisplayName(column.getColumnName());
        setShortDescription(column.getColumnName());
    }

    @Override
    public Image getIcon(int type) {
        // The icon type is ignored, so the same image is used at every size and in both open and
        // closed states.
        return ImageUtilities.loadImage(column.getIconResource());
    }

    @Override
    public Image getOpenedIcon(int type) {
        return getIcon(type);
    }

    @Override
    public Action[] getActions(boolean popup) {
        // Columns of objects of type function get no actions. The type comparison ignores case.
        if (!column.getRObject().getType().equalsIgnoreCase("function")) {
            Action[] actions = new Action[1];
            actions[0] = Actions.forID("File", "org.jalnezo.ride.robject.action.SelectColumnAction");
            return actions;
        } else {
            return null;
        }
    }

    @Override
    protected Sheet createSheet() {
        Sheet sheet = Sheet.createDefault();
        Sheet.Set set = Sheet.createPropertiesSet();
        set.setName("main");
        set.setDisplayName("Properties");

        // The lookup holds the same Column instance that was passed to the constructor.
        Column col = this.getLookup().lookup(Column.class);
        Column.Info info = col.getColumnInfos();

        try {
            // The properties are read-only because the setter is null. If any getter name is
            // missing, NoSuchMethodException skips every put below and the set is added empty.
            Node.Property propLibrary = new PropertySupport.Reflection(info, String.class, "getEnvironment", null);
            Node.Property propDataset = new PropertySupport.Reflection(info, String.class, "getRObject", null);
            Node.Property propDatasetType = new PropertySupport.Reflection(info, String.class, "getRObjectType", null);
            Node.Property propColumnName = new PropertySupport.Reflection(info, String.class, "getColumnName", null);
            Node.Property propColumnType = new PropertySupport.Reflection(info, String.class, "getColumnType", null);
            propLibrary.setName("Environment");
            propDataset.setName("Object");
            propDatasetType.setName("Object Type");
            propColumnName.setName("Name");
            propColumnType.setName("Type");

            set.put(propLibrary);
            set.put(propDataset);
            set.put(propDatasetType);
            set.put(propColumnName);
            set.put(propColumnType);

        } catch (NoSuchMethodException ex) {
            ErrorManager.getDefault();
        }
        sheet.put(set);
        return sheet;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {

    }

    @Override
    public Action getPreferredAction() {
        if (!column.getRObject().getType().equalsIgnoreCase("function")) {
            return Actions.forID("File", "org.jalnezo.ride.robject.action.SelectColumnAction");
        } else {
            return null;
        }
    }
}
