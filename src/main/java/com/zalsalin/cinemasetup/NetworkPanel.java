/*
 * Builds a one-row form whose text field is bound to the given parameter id, frames it, and places
 * it in the top-left corner of this grid bag panel.
 */
package com.zalsalin.cinemasetup;

import com.zalsalin.cinemasetup.app.CinemaFrame;
import com.zalsalin.cinemasetup.parameter.ParameterTextField;
import com.zalsalin.parameter.ParameterSet;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Shows the device's IP setting for editing.
 */
public class NetworkPanel extends JPanel {

  public NetworkPanel(ParameterSet params, String ipSettingId) {
    super(new GridBagLayout());
    JPanel fieldPanel = new JPanel(new GridBagLayout());
    ParameterTextField ipField = new ParameterTextField(params, ipSettingId);
    // 15 columns fit the longest dotted IPv4 address, such as 192.168.100.200.
    ipField.setColumns(15);
    GridBagUtilities.layoutFieldPanel(fieldPanel,
        Collections.<JComponent>singletonList(new JLabel("IP Address")),
        Collections.<JComponent>singletonList(ipField));
    fieldPanel.setBorder(new TitledBorder(CinemaFrame.ETCHED_BORDER, "Network"));
    // Weights of 1.0 in both directions give the cell all the spare space, while the NORTHWEST
    // anchor and horizontal fill keep the form at the top and stretched across rather than
    // centred.
    GridBagUtilities.constrain(fieldPanel, this, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL,
        GridBagConstraints.NORTHWEST, 1.0, 1.0);
  }
}
