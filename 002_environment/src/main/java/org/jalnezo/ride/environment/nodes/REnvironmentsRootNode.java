package org.jalnezo.ride.environment.nodes;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.openide.ErrorManager;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.ImageUtilities;
import org.openide.util.lookup.Lookups;

public class REnvironmentsRootNode extends AbstractNode implements PropertyChangeListener {

    private final REnvironmentFactory environmentFactory;

    public REnvironmentsRootNode(final REnvironmentFactory environmentFactory) {
        // The second argument true makes the children compute on a background thread, so R calls
        // made while building them do not block the UI.
        super(Children.create(new REnvironmentsRootChildFactory(environmentFactory), true),
                Lookups.singleton(environmentFactory));
        setDisplayName("Environments");
        setShortDescription("Contains all existing environments");
        this.environmentFactory = environmentFactory;
    }

    public Image getIcon(int type) {
        return ImageUtilities.loadImage("org/jalnezo/ride/environment/resource/host.png");
    }

    public Image getOpenedIcon(int type) {
        return getIcon(type);
    }

    @Override
    protected Sheet createSheet() {
        Sheet sheet = Sheet.createDefault();
        Sheet.Set set = Sheet.createPropertiesSet();
        REnvironmentFactory factory = getLookup().lookup(REnvironmentFactory.class);
        try {

            //R session environment variables, one property each
            List<REnvironmentFactory.Info> infos = factory.getEnvironmentsInfos();
            Node.Property prop;
            for (REnvironmentFactory.Info info : infos) {
                prop = new PropertySupport.Reflection(info, String.class, "getInfo", null);
                prop.setName(info.getName());
                set.put(prop);
                
            }

        } catch (NoSuchMethodException ex) {
            ErrorManager.getDefault();
        }
        sheet.put(set);
        return sheet;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {

    }
}
