/*
 * Tops the environment tree. Children are built by REnvironmentsRootChildFactory with keys loaded
 * asynchronously, and the factory passed in is both stored and placed in the node's lookup. The
 * property sheet turns each name/value pair from factory.getEnvironmentsInfos into one read-only
 * string property named after the variable, whose value is read through Info.getInfo.
 */
package org.jalnezo.ride.environment.nodes;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.ImageUtilities;
import org.openide.util.lookup.Lookups;

/**
 * Root node listing all R environments; its properties show the R session's
 * environment variables.
 */
public class REnvironmentsRootNode extends AbstractNode implements PropertyChangeListener {

    private final REnvironmentFactory environmentFactory;

    public REnvironmentsRootNode(REnvironmentFactory environmentFactory) {
        // The true flag makes the child factory compute its keys asynchronously rather than on the
        // caller's thread.
        super(Children.create(new REnvironmentsRootChildFactory(environmentFactory),
                true), Lookups.singleton(environmentFactory));
        setDisplayName("Environments");
        setShortDescription("Contains all existing environments");
        this.environmentFactory = environmentFactory;
    }

    @Override
    public Image getIcon(int type) {
        return ImageUtilities.loadImage("org/jalnezo/ride/environment/resource/host.png");
    }

    @Override
    public Image getOpenedIcon(int type) {
        return getIcon(type);
    }

    @Override
    protected Sheet createSheet() {
        Sheet sheet = Sheet.createDefault();
        Sheet.Set ss = Sheet.createPropertiesSet();
        // The factory is read back from the lookup. The sheet asks R over the factory's static
        // connection, and with no connection it shows no variables.
        REnvironmentFactory factory = getLookup().lookup(REnvironmentFactory.class);
        try {
            List<REnvironmentFactory.Info> infos = factory.getEnvironmentsInfos();
            for (REnvironmentFactory.Info info : infos) {
                // NoSuchMethodException only arises if Info lacks getInfo. Such a failure is
                // logged, and the sheet keeps the properties added so far.
                Property internalProp = new PropertySupport.Reflection(info, String.class, "getInfo", null);
                internalProp.setName(info.getName());
                ss.put(internalProp);
            }
        } catch (NoSuchMethodException ex) {
            Logger.getLogger(this.getClass().getCanonicalName()).log(Level.WARNING, ExceptionUtils.getStackTrace(ex));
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
}
