/*
 * Each constant pairs a UIManager icon key with a NotificationDisplayer priority; NotifyUtil reads
 * both when it shows a notification. INFO is the only kind.
 */
package org.jalnezo.saside.util.notification;

import javax.swing.Icon;
import javax.swing.UIManager;

import org.openide.awt.NotificationDisplayer;

/**
 * The kinds of notification, each with its icon and priority.
 */
public enum MessageType {

    INFO("OptionPane.informationIcon", NotificationDisplayer.Priority.NORMAL);

    private final String iconKey;
    private final NotificationDisplayer.Priority priority;

    private MessageType(String iconKey, NotificationDisplayer.Priority priority) {
        this.iconKey = iconKey;
        this.priority = priority;
    }

    /**
     * Looked up on each call from the current look and feel; UIManager.getIcon gives null when the
     * key is absent.
     */
    Icon getIcon() {
        return UIManager.getIcon(iconKey);
    }

    NotificationDisplayer.Priority getPriority() {
        return priority;
    }
}
