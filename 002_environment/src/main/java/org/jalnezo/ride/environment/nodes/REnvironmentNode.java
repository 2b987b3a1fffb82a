package org.jalnezo.ride.environment.nodes;

import java.awt.Image;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.actions.PasteAction;
import org.openide.awt.Actions;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.NodeTransfer;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.ImageUtilities;
import org.openide.util.datatransfer.PasteType;
import org.openide.util.lookup.Lookups;
import org.rosuda.REngine.Rserve.RserveException;

public class REnvironmentNode extends AbstractNode implements PropertyChangeListener {

    private final REnvironment environment;

    public REnvironmentNode(REnvironment environment) {
        // Children are built lazily, so R is not queried for this environment's objects until the
        // node is expanded.
        super(Children.createLazy(new REnvironmentCallable(environment)),
                Lookups.singleton(environment));
        this.environment = environment;
        setDisplayName(environment.getName());
        setShortDescription("Contains R data");
    }

    public REnvironment getREnvironment() {
        return environment;
    }
    
    @Override
    public Image getIcon(int type) {
        return ImageUtilities.loadImage(environment.getIconResource());
    }

    @Override
    public Image getOpenedIcon(int type) {
        return getIcon(type);
    }

    @Override
    public Action[] getActions(boolean popup) {
        // The order of this array sets the order of the popup menu entries.
        Action[] actions = new Action[4];
        actions[0] = Actions.forID("File", "org.jalnezo.ride.environment.action.NewEnvironmentAction");
        actions[1] = PasteAction.get(PasteAction.class);
        actions[2] = Actions.forID("File", "org.jalnezo.ride.robject.action.RefreshEnvironmentAction");
        actions[3] = Actions.forID("File", "org.jalnezo.ride.environment.action.DeleteEnvironmentAction");
        return actions;
    }

    @Override
    protected Sheet createSheet() {
        Sheet sheet = Sheet.createDefault();
        Sheet.Set set = Sheet.createPropertiesSet();
        REnvironment rEnvironment = getLookup().lookup(REnvironment.class);

        try {
            //REnvironment getters
            Node.Property nameProp = new PropertySupport.Reflection(rEnvironment, String.class, "getName", null);
            nameProp.setName("Name");
            set.put(nameProp);

        } catch (NoSuchMethodException ex) {
            Logger.getLogger(REnvironmentNode.class.getName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
        }
        sheet.put(set);
        return sheet;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {

    }

    @Override
    public PasteType getDropType(Transferable t, int action, int index) {

        //Objects
        if (t.isDataFlavorSupported(RObjectFlavor.DATASET_FLAVOR)) {
            return new PasteType() {
                @Override
                public Transferable paste() throws IOException {
                    try {
                        RObject data = (RObject) t.getTransferData(RObjectFlavor.DATASET_FLAVOR);
                        REnvironment lib = getLookup().lookup(REnvironment.class);
                        // A node in the transfer means the object was dragged out of the tree and
                        // is moved. Without one it is copied under the same name plus "_copy".
                        Node node = NodeTransfer.node(t, 6);
                        if (node != null) {
                            try {
                                // The object is first assigned from its source environment, and
                                // only afterwards removed from it, so a failed assignment does not
                                // lose the object. The names are spliced into R code as they are.
                                data.getEnvironment().getRConnection().eval(data.getName() + " <- " + "get('" + data.getName() + "','" + data.getEnvironment().getName() + "')");
                                data.getEnvironment().getRConnection().eval("rm(" + data.getName() + ", envir=" + data.getEnvironment().getName() + ")");
                                // Both the source and the target are refreshed, because a move
                                // changes both of them.
                                data.getEnvironment().refresh();
                                lib.refresh();

                            } catch (RserveException ex) {
                                NotifyDescriptor.Message message = new NotifyDescriptor.Message("R reported some issues while moving object [" + data.getEnvironment().getName() + "] " + data.getName(), NotifyDescriptor.WARNING_MESSAGE);
                                DialogDisplayer.getDefault().notify(message);
                                Logger.getLogger(REnvironmentNode.class.getName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
                            }
                        } else {
                            try {
                                data.getEnvironment().getRConnection().eval(data.getName() + "_copy <- " + "get('" + data.getName() + "','" + data.getEnvironment().getName() + "')");
                                lib.refresh();

                            } catch (RserveException ex) {
                                NotifyDescriptor.Message message = new NotifyDescriptor.Message("R reported some issues while copying object [" + data.getEnvironment().getName() + "] " + data.getName(), NotifyDescriptor.WARNING_MESSAGE);
                                DialogDisplayer.getDefault().notify(message);
                                Logger.getLogger(REnvironmentNode.class.getName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
                            }
                        }
                    } catch (UnsupportedFlavorException ex) {
                        Logger.getLogger(getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
                    }
                    // Returning null puts nothing on the clipboard after the paste.
                    return null;
                }
            };
        }
        return null;
    }

    @Override
    protected void createPasteTypes(Transferable t, List<PasteType> s) {
        super.createPasteTypes(t, s);
        PasteType p = getDropType(t, 0, 0);
        // The drop type is also offered as a paste type, so paste from the menu behaves like a
        // drop.
        if (p != null) s.add(p);
    }

}
