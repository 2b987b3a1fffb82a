package org.jalnezo.ride.filetype;

import org.netbeans.core.spi.multiview.text.MultiViewEditorElement;
import org.openide.awt.ToolbarPool;
import org.openide.util.Lookup;

/**
 * Editor element for R files that switches the shared toolbar configuration as it gains and loses
 * focus.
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
        super.componentActivated();
        // Selects the R run toolbars only while this editor is active.
        ToolbarPool.getDefault().setConfiguration("RRunToolbars");     
    }
    
}
