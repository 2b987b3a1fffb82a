package org.jalnezo.ride.environment.action;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the name of a new R environment.
 */
public final class NewEnvironmentPanel extends JPanel {

    private final JTextField txtName = new JTextField(20);

    public NewEnvironmentPanel() {
        // An 8-pixel horizontal gap between the label and the field.
        super(new BorderLayout(8, 0));
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JLabel label = new JLabel("Environment name:");
        // Ties the label to the field for accessibility and mnemonics.
        label.setLabelFor(txtName);
        add(label, BorderLayout.WEST);
        add(txtName, BorderLayout.CENTER);
    }

    /**
     * @return the name typed, without surrounding blanks
     */
    public String getEnvironmentName() {
        return txtName.getText().trim();
    }
}
