package org.jalnezo.ride.filetype;

import java.util.Set;

import org.netbeans.core.spi.multiview.text.MultiViewEditorElement;
import org.openide.awt.ToolbarPool;
import org.openide.util.Lookup;
import org.openide.windows.TopComponent;

/**
 * The element responsible for holding and managing the embedded editor
 * component.
 */
public class REditorElement extends MultiViewEditorElement {

    public REditorElement(Lookup lookup) {
        super(lookup);
    }

    @Override
    public void componentDeactivated() {
        super.componentDeactivated();
        ToolbarPool.getDefault().setConfiguration("StandardToolbar");
    }

    @Override
    public void componentActivated() {
        // The loop runs after activation and brings the Environment and Output windows forward
        // without taking the focus, matched by name ignoring case.
        super.componentActivated();
        Set<TopComponent> topComponents = TopComponent.getRegistry().getOpened();
        for (TopComponent topComponent : topComponents) {
            if ("Environment".equalsIgnoreCase(topComponent.getName())
                    || "Output".equalsIgnoreCase(topComponent.getName())) {
                topComponent.requestVisible();
            }
        }

        // Switches to the run toolbar while this editor is active; deactivation restores
        // "StandardToolbar", so both names must stay paired.
        ToolbarPool.getDefault().setConfiguration("RRunToolbars");
    }

}
