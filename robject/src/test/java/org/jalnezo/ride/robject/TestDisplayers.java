/*
 * Replaces the platform's dialog and notification displayers with recorders. Each dialog
 * descriptor and each notification's action listener is appended to a shared static list instead
 * of being shown, so a test can read them back afterwards. Copy-on-write lists let adds from other
 * threads proceed while a test iterates.
 */
package org.jalnezo.ride.robject;

import java.awt.Dialog;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.Notification;
import org.openide.awt.NotificationDisplayer;

/**
 * Records the dialogs and notifications the actions show instead of showing them.
 */
public class TestDisplayers {

    static final List<NotifyDescriptor> DIALOGS = new CopyOnWriteArrayList<>();
    static final List<ActionListener> NOTIFICATIONS = new CopyOnWriteArrayList<>();

    public static class Dialogs extends DialogDisplayer {

        @Override
        public Object notify(NotifyDescriptor descriptor) {
            DIALOGS.add(descriptor);
            // Answering OK lets any code path that asks for confirmation go on as if the user had
            // accepted.
            return NotifyDescriptor.OK_OPTION;
        }

        @Override
        public void notifyLater(NotifyDescriptor descriptor) {
            DIALOGS.add(descriptor);
        }

        @Override
        public Dialog createDialog(DialogDescriptor descriptor) {
            // Building a real dialog fails the test with this exception instead of opening a
            // window.
            throw new UnsupportedOperationException();
        }
    }

    public static class Notifications extends NotificationDisplayer {

        @Override
        public Notification notify(String title, Icon icon, String details, ActionListener action, Priority priority) {
            NOTIFICATIONS.add(action);
            // The returned notification ignores clear, since nothing was ever shown.
            return new Notification() {
                @Override
                public void clear() {
                }
            };
        }

        @Override
        public Notification notify(String title, Icon icon, JComponent balloon, JComponent popup, Priority priority) {
            // Balloon notifications with components are not supported and fail the calling code
            // path.
            throw new UnsupportedOperationException();
        }
    }
}
