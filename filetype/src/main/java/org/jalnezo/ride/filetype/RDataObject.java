/*
 * Maps files ending in .r or .R to the text/x-r MIME type and gives them a data object whose
 * editor is a multiview. createEditor supplies that multiview's text element, a REditorElement
 * built from the multiview's lookup. The constructor's registerEditor call and the annotation on
 * createEditor meet through the shared R_MIME_TYPE.
 */
package org.jalnezo.ride.filetype;

import java.io.IOException;

import org.netbeans.core.spi.multiview.MultiViewElement;
import org.netbeans.core.spi.multiview.text.MultiViewEditorElement;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.util.Lookup;
import org.openide.windows.TopComponent;

/**
 * An R source file (.r or .R), opened in the R editor.
 */
@MIMEResolver.ExtensionRegistration(displayName = "#LBL_R_LOADER", mimeType = RDataObject.R_MIME_TYPE, extension = {"r", "R"})
@DataObject.Registration(mimeType = RDataObject.R_MIME_TYPE, displayName = "#LBL_R_LOADER", position = 300)
public class RDataObject extends MultiDataObject {

    // Used by the MIME resolver, the loader registration, the editor and the multiview element, so
    // changing it here changes all four together.
    public static final String R_MIME_TYPE = "text/x-r";

    public RDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
        // true: the editor is a multiview, so the EditorCookie opens REditorElement.
        registerEditor(R_MIME_TYPE, true);
    }

    @Override
    protected int associateLookup() {
        return 1;
    }

    // PERSISTENCE_ONLY_OPENED keeps the editor window across sessions only while it is open, and
    // position orders it among other multiview elements of the same MIME type.
    @MultiViewElement.Registration(displayName = "#LBL_R_EDITOR", mimeType = R_MIME_TYPE,
            persistenceType = TopComponent.PERSISTENCE_ONLY_OPENED, preferredID = "R", position = 1000)
    public static MultiViewEditorElement createEditor(Lookup lkp) {
        return new REditorElement(lkp);
    }
}
