package org.jalnezo.saside.util.notification;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.awt.Notification;
import org.openide.awt.NotificationDisplayer;

/**
 * Shows notifications in the platform's notification area.
 */
public final class NotifyUtil {

    /**
     * Shows a notification whose click runs the given action.
     *
     * @param clear true to remove the notification once it has been clicked
     */
    public static void show(String title, String message, MessageType type, final ActionListener action, final boolean clear) {
        // A one-element array lets the listener reach the notification that notify returns only
        // after the listener is built.
        final Notification[] notification = new Notification[1];
        notification[0] = NotificationDisplayer.getDefault().notify(title, type.getIcon(), message, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The action runs before the notification is cleared, so an exception thrown by it
                // leaves the notification in place.
                action.actionPerformed(e);
                if (clear) {
                    notification[0].clear();
                }
            }
        }, type.getPriority());
    }

    private NotifyUtil() {
    }
}
