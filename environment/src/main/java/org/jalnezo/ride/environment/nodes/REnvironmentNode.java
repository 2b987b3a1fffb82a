/*
 * Shows one R environment as a tree node whose children, the environment's objects, are built
 * lazily from R. Dropping or pasting an RObject onto the node runs R code over the object's
 * connection. A move assigns the object into this environment and removes it from its source; a
 * copy assigns it under a new name. Both then refresh the environments involved so their object
 * lists rebuild. Cut and copy add an REnvironment flavor to the standard node transferable.
 */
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
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.datatransfer.ExTransferable;
import org.openide.util.datatransfer.PasteType;
import org.openide.util.lookup.Lookups;
import org.rosuda.REngine.Rserve.RserveException;

public class REnvironmentNode extends AbstractNode implements PropertyChangeListener {

    private final REnvironment environment;
    /**
     * Kept in a field so the lookup result, and the listener added to it, stay reachable as long
     * as the node is.
     */
    private final Lookup.Result<REnvironmentEvent> lookupResult;

    public REnvironmentNode(REnvironment environment) {
        // The environment itself is the node's lookup content, which createSheet, the paste code
        // and the clipboard methods read back.
        super(Children.createLazy(new REnvironmentCallable(environment)), Lookups.singleton(environment));
        this.environment = environment;
        setDisplayName(environment.getName());
        setShortDescription("Contains R data");

        // A leaf has no child factory listening to the environment, so its refresh asks R again
        // whether the environment now holds objects.
        lookupResult = environment.getLookup().lookupResult(REnvironmentEvent.class);
        lookupResult.addLookupListener(new LookupListener() {
            @Override
            public void resultChanged(LookupEvent le) {
                if (isLeaf()) {
                    setChildren(Children.createLazy(new REnvironmentCallable(environment)));
                }
            }
        });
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
    public Action[] getActions(boolean context) {

        // The same four actions are returned whether or not a context menu is asked for.
        return new Action[]{
            Actions.forID("File", "org.jalnezo.ride.environment.action.NewEnvironmentAction"),
            PasteAction.get(PasteAction.class),
            Actions.forID("File", "org.jalnezo.ride.robject.action.RefreshEnvironmentAction"),
            Actions.forID("File", "org.jalnezo.ride.environment.action.DeleteEnvironmentAction")
        };
    }

    @Override
    protected Sheet createSheet() {
        Sheet sheet = Sheet.createDefault();
        Sheet.Set ss = Sheet.createPropertiesSet();
        REnvironment lib = getLookup().lookup(REnvironment.class);

        try {
            // Read-only property, since no setter name is given; its value comes from calling
            // getName on the environment each time it is read.
            Property internalProp = new PropertySupport.Reflection(lib, String.class, "getName", null);

            internalProp.setName("Name");

            ss.put(internalProp);
        } catch (NoSuchMethodException ex) {
            Logger.getLogger(REnvironmentNode.class.getName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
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

    @Override
    public PasteType getDropType(final Transferable t, int action, int index) {

        // Only transfers carrying an RObject give a paste type. Anything else returns null, so the
        // node refuses the drop.
        if (t.isDataFlavorSupported(RObjectFlavor.ROBJECT_FLAVOR)) {

            return new PasteType() {

                @Override
                public Transferable paste() throws IOException {
                    try {
                        // data is the object being pasted, and data.getEnvironment() is its
                        // source; lib is the target environment.
                        RObject data = (RObject) t.getTransferData(RObjectFlavor.ROBJECT_FLAVOR);
                        REnvironment lib = getLookup().lookup(REnvironment.class);

                        Node node = NodeTransfer.node(t, NodeTransfer.MOVE);
                        // A node found means a move: copy the object into this node's R
                        // environment, then remove it from its source unless that is the same.
                        if (node != null) {
                            try {
                                // For example, moving 'df' from '.GlobalEnv' into an environment
                                // named 'e' evaluates assign('df', get('df','.GlobalEnv'),
                                // envir=as.environment('e')). Every name goes through rQuote, so
                                // quotes in names stay inside the R string literal.
                                data.getEnvironment().getRConnection().eval("assign(" + RObject.rQuote(data.getName()) + ", get(" + RObject.rQuote(data.getName()) + "," + RObject.rQuote(data.getEnvironment().getName()) + "), envir=as.environment(" + RObject.rQuote(lib.getName()) + "))");
                                // When source and target are the same environment, the assign just
                                // rewrites the object in place, so removing it would delete it
                                // entirely.
                                if (!data.getEnvironmentName().equals(lib.getName())) {
                                    data.getEnvironment().getRConnection().eval("rm(" + RObject.rQuote(data.getName()) + ", envir=as.environment(" + RObject.rQuote(data.getEnvironment().getName()) + "))");
                                }
                                // Both environments refresh, so each one's listeners rebuild its
                                // object list.
                                data.getEnvironment().refresh();
                                lib.refresh();
                            } catch (RserveException ex) {
                                // Any R error skips the remaining steps. The user gets a warning
                                // dialog naming the source environment and object, and the stack
                                // trace is logged.
                                NotifyDescriptor.Message message = new NotifyDescriptor.Message("R reported some issues while moving object [" + data.getEnvironment().getName() + "] " + data.getName(), NotifyDescriptor.WARNING_MESSAGE);
                                DialogDisplayer.getDefault().notify(message);
                                Logger.getLogger(REnvironmentNode.class.getName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
                            }
                        } else {
                            // Copy path: the new object is named with the suffix "_copy", such as
                            // "df" becoming "df_copy" in this node's environment.
                            try {
                                // Only the target refreshes, since the source is unchanged. assign
                                // overwrites any object already bearing the suffixed name in the
                                // target.
                                data.getEnvironment().getRConnection().eval("assign(" + RObject.rQuote(data.getName() + "_copy") + ", get(" + RObject.rQuote(data.getName()) + "," + RObject.rQuote(data.getEnvironment().getName()) + "), envir=as.environment(" + RObject.rQuote(lib.getName()) + "))");
                                lib.refresh();
                            } catch (RserveException ex) {
                                NotifyDescriptor.Message message = new NotifyDescriptor.Message("R reported some issues while copying object [" + data.getEnvironment().getName() + "] " + data.getName(), NotifyDescriptor.WARNING_MESSAGE);
                                DialogDisplayer.getDefault().notify(message);
                                Logger.getLogger(REnvironmentNode.class.getName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
                            }
                        }
                    } catch (UnsupportedFlavorException ex) {
                        // A transferable that claimed the flavor but then could not deliver it is
                        // only logged.
                        Logger.getLogger(this.getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
                    }
                    return null;
                }
            };
        }

        return null;

    }

    @Override
    protected void createPasteTypes(Transferable t, List<PasteType> s) {
        // The standard node paste types are kept, and the RObject paste type, when offered, is
        // added after them.
        super.createPasteTypes(t, s);
        //calls getDropType to see if this node supports paste
        PasteType p = getDropType(t, 0, 0);
        if (p != null) {
            s.add(p);
        }
    }

    @Override
    public Transferable clipboardCut() throws IOException {
        // The R environment is added beside the default cut data. getData resolves it from the
        // node's lookup only when a receiver asks for this flavor.
        Transferable deflt = super.clipboardCut();
        ExTransferable added = ExTransferable.create(deflt);
        added.put(new ExTransferable.Single(REnvironmentFlavor.RENVIRONMENT_FLAVOR) {
            @Override
            protected REnvironment getData() {
                return REnvironmentNode.this.getLookup().lookup(REnvironment.class);
            }
        });
        return added;
    }

    @Override
    public Transferable clipboardCopy() throws IOException {
        // Same as clipboardCut, but built on the default copy transferable.
        Transferable deflt = super.clipboardCopy();
        ExTransferable added = ExTransferable.create(deflt);
        added.put(new ExTransferable.Single(REnvironmentFlavor.RENVIRONMENT_FLAVOR) {
            @Override
            protected REnvironment getData() {
                return REnvironmentNode.this.getLookup().lookup(REnvironment.class);
            }
        });
        return added;
    }
}
