/*
 * Lists the device's name and version, then every parameter whose id starts with the prefix plus
 * ".sysinfo.", as read-only labels in two columns laid out directly on this panel.
 */
package com.zalsalin.cinemasetup;

import com.zalsalin.cinemasetup.app.CinemaFrame;
import com.zalsalin.cinemasetup.device.Device;
import com.zalsalin.cinemasetup.parameter.ParameterLabel;
import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.ParameterSet;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Shows the device's name and version and each of its &lt;prefix&gt;.sysinfo.* values.
 */
public class SystemInfoPanel extends JPanel {

  public SystemInfoPanel(ParameterSet params, Device device, String prefix) {
    super(new GridBagLayout());
    String sysinfoPrefix = prefix + ".sysinfo.";
    List<JComponent> labels = new ArrayList<JComponent>();
    List<JComponent> values = new ArrayList<JComponent>();

    labels.add(new JLabel("Device"));
    values.add(new JLabel(device.getName()));
    labels.add(new JLabel("Version"));
    values.add(new JLabel(device.getVersion()));
    // Rows appear in the order getIds returns. With prefix "dev", the id "dev.sysinfo.serial"
    // appears under the label "serial".
    for (Id id : params.getIds()) {
      if (id.toString().startsWith(sysinfoPrefix)) {
        labels.add(new JLabel(id.toString().substring(sysinfoPrefix.length())));
        // The row label shows only the suffix, but the value label is bound to the full id.
        values.add(new ParameterLabel(params, id.toString()));
      }
    }
    GridBagUtilities.layoutFieldPanel(this, labels, values);
    setBorder(new TitledBorder(CinemaFrame.ETCHED_BORDER, "System Information"));
  }
}
