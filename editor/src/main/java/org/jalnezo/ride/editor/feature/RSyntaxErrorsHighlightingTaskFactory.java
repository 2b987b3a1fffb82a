/*
 * Registers with the parsing API for text/x-r and gives each snapshot a fresh
 * RSyntaxErrorsHighlightingTask as its only task.
 */
package org.jalnezo.ride.editor.feature;

import java.util.Collection;
import java.util.Collections;

import org.netbeans.api.editor.mimelookup.MimeRegistration;
import org.netbeans.modules.parsing.api.Snapshot;
import org.netbeans.modules.parsing.spi.SchedulerTask;
import org.netbeans.modules.parsing.spi.TaskFactory;

@MimeRegistration(mimeType = "text/x-r", service = TaskFactory.class)
public class RSyntaxErrorsHighlightingTaskFactory extends TaskFactory {

    @Override
    public Collection<? extends SchedulerTask> create(Snapshot snapshot) {
        return Collections.singleton(new RSyntaxErrorsHighlightingTask());
    }
    
}
