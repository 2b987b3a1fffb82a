/*
 * Builds an explorer window showing a tree of R environments and follows what the IDE has
 * selected. The constructor creates an ExplorerManager, binds the clipboard and delete keys to
 * explorer actions on it, publishes its lookup as the window's context, and roots the tree at an
 * REnvironmentsRootNode. Opening the window subscribes to the global action context for factories,
 * environments and objects, and closing unsubscribes. Each context change stores the last instance
 * of each type in a field.
 */
package org.jalnezo.ride.environment;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.ActionMap;
import javax.swing.GroupLayout;

import org.jalnezo.ride.environment.nodes.REnvironment;
import org.jalnezo.ride.environment.nodes.REnvironmentFactory;
import org.jalnezo.ride.environment.nodes.REnvironmentsRootNode;
import org.jalnezo.ride.environment.nodes.RObject;
import org.netbeans.api.settings.ConvertAsProperties;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.explorer.view.BeanTreeView;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;

/**
 * Top component which displays R Environments
 */
@ConvertAsProperties(dtd = "-//org.jalnezo.ride.environment//Environment//EN", autostore = false)
@TopComponent.Description(preferredID = "EnvironmentTopComponent",
					   	  iconBase = "org/jalnezo/ride/environment/resource/environmentDefault.png",
                          persistenceType = TopComponent.PERSISTENCE_ALWAYS)
@TopComponent.Registration(mode = "explorer", openAtStartup = true)
@ActionID(category = "Window", id = "org.jalnezo.ride.environment.EnvironmentTopComponent")
@ActionReference(path = "Menu/Window", position = 100)
@TopComponent.OpenActionRegistration(displayName = "#CTL_EnvironmentAction", preferredID = "EnvironmentTopComponent")
public final class EnvironmentTopComponent extends TopComponent implements ExplorerManager.Provider, LookupListener {

    /**
     * Holds the tree's root and its selection; the view, the clipboard actions and the window
     * lookup all work through it.
     */
    private final ExplorerManager mgr;
    /**
     * Set by componentOpened; componentClosed and resultChanged use these results and rely on it
     * having run first.
     */
    private Lookup.Result<REnvironmentFactory> rEnvironmentFactoryResult = null;
    private Lookup.Result<REnvironment> rEnvironmentResult = null;
    private Lookup.Result<RObject> rObjectResult = null;
    /**
     * Last instances seen by resultChanged; each keeps its old value when the context holds none
     * of its type.
     */
    private REnvironmentFactory rEnvironmentFactory = null;
    private REnvironment rEnvironment = null;
    private RObject rObject = null;

    public EnvironmentTopComponent() {
        mgr = new ExplorerManager();

        // initComponents installs a GroupLayout, which the setLayout call below replaces with a
        // BorderLayout before the tree is added.
        initComponents();
        setName(Bundle.CTL_EnvironmentTopComponent());
        setToolTipText(Bundle.HINT_EnvironmentTopComponent());
        ActionMap map = getActionMap();
        map.put("copy-to-clipboard", ExplorerUtils.actionCopy(mgr));
        map.put("cut-to-clipboard", ExplorerUtils.actionCut(mgr));
        map.put("paste-from-clipboard", ExplorerUtils.actionPaste(mgr));
        // Passing false makes the platform delete selected nodes without asking for confirmation.
        map.put("delete", ExplorerUtils.actionDelete(mgr, false));
        // The window lookup then carries the selected nodes' lookups and these actions, which is
        // how the selection reaches the global action context while this window is active.
        associateLookup(
                ExplorerUtils.createLookup(mgr, map));
        setLayout(new BorderLayout());
        // BeanTreeView finds its ExplorerManager by searching up its parents for an
        // ExplorerManager.Provider, which this window is.
        BeanTreeView tree = new BeanTreeView();

        add(tree, BorderLayout.CENTER);
        mgr.setRootContext(new REnvironmentsRootNode(new REnvironmentFactory()));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 300, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents

    @Override
    public void componentOpened() {
        // Listening to the global context means selections in any active window, not only this
        // tree, trigger resultChanged.
        rEnvironmentFactoryResult = Utilities.actionsGlobalContext().lookupResult(REnvironmentFactory.class);
        rEnvironmentFactoryResult.addLookupListener(this);
        rEnvironmentResult = Utilities.actionsGlobalContext().lookupResult(REnvironment.class);
        rEnvironmentResult.addLookupListener(this);
        rObjectResult = Utilities.actionsGlobalContext().lookupResult(RObject.class);
        rObjectResult.addLookupListener(this);
    }

    @Override
    public void componentClosed() {
        rEnvironmentFactoryResult.removeLookupListener(this);
        rEnvironmentResult.removeLookupListener(this);
        rObjectResult.removeLookupListener(this);
    }

    void writeProperties(java.util.Properties p) {
        // Only a version marker is stored; neither the tree nor the selection is saved or
        // restored.
        p.setProperty("version", "1.0");
    }

    void readProperties(java.util.Properties p) {
        p.getProperty("version");
    }

    @Override
    public ExplorerManager getExplorerManager() {
        return mgr;
    }

    @Override
    public void resultChanged(LookupEvent le) {
        Collection<? extends REnvironmentFactory> rEnvironmentFactories = rEnvironmentFactoryResult.allInstances();
        if (!rEnvironmentFactories.isEmpty()) {
            // The loop leaves the field on the last element; with two environments selected, only
            // the second is kept.
            for (Iterator<? extends REnvironmentFactory> it = rEnvironmentFactories.iterator(); it.hasNext();) {
                this.rEnvironmentFactory = it.next();
            }
        }
        Collection<? extends REnvironment> rEnvironments = rEnvironmentResult.allInstances();
        if (!rEnvironments.isEmpty()) {
            for (Iterator<? extends REnvironment> it = rEnvironments.iterator(); it.hasNext();) {
                this.rEnvironment = it.next();
            }
        }
        Collection<? extends RObject> rObjects = rObjectResult.allInstances();
        if (!rObjects.isEmpty()) {
            for (Iterator<? extends RObject> it = rObjects.iterator(); it.hasNext();) {
                this.rObject = it.next();
            }
        }
    }
}
