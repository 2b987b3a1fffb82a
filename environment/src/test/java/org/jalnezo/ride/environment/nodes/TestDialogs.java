/*
 * A DialogDisplayer for tests that puts nothing on screen: notify and createDialog both append the
 * descriptor to the shared SHOWN list, and notify always answers OK_OPTION.
 */
package org.jalnezo.ride.environment.nodes;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

/**
 * Answers OK to every dialog and keeps what was shown, without showing it.
 */
public class TestDialogs extends DialogDisplayer {

    static final List<NotifyDescriptor> SHOWN = new CopyOnWriteArrayList<>();

    @Override
    public Object notify(NotifyDescriptor descriptor) {
        SHOWN.add(descriptor);
        return NotifyDescriptor.OK_OPTION;
    }

    @Override
    public Dialog createDialog(DialogDescriptor descriptor) {
        SHOWN.add(descriptor);
        // The empty setVisible override means calls to show the returned dialog display nothing.
        return new Dialog((Frame) null) {
            @Override
            public void setVisible(boolean visible) {
            }
        };
    }
}
