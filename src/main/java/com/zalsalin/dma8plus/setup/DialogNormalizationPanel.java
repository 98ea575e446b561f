/*
 * Adds a titled "Dialog Normalization" section to InputControlGrid with two rows, Enable and
 * Disable. For each parameter id, initColumnComps returns a pair of radio buttons tied to that
 * parameter through a ParameterButtonGroup.
 */
package com.zalsalin.dma8plus.setup;

import com.zalsalin.cinemasetup.app.CinemaFrame;
import com.zalsalin.cinemasetup.parameter.ParameterButtonGroup;
import com.zalsalin.parameter.ParameterSet;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class DialogNormalizationPanel extends InputControlGrid {

  private static final String[] ROW_LABELS = { "Enable", "Disable" };

  public DialogNormalizationPanel(ParameterSet paramSet, String[] perChannelParamIds,
      String globalParamId) {
    super(paramSet, perChannelParamIds, globalParamId, ROW_LABELS);
    setBorder(new TitledBorder(CinemaFrame.ETCHED_BORDER, "Dialog Normalization"));
  }

  @Override
  protected List<JComponent> initColumnComps(ParameterSet paramSet, String paramId) {
    // The list order has to match ROW_LABELS: the Enable button comes first and the Disable button
    // second.
    List<JComponent> comps = new ArrayList<JComponent>();
    ParameterButtonGroup buttonGroup = new ParameterButtonGroup(paramSet, paramId);

    JRadioButton enableButton = new JRadioButton();
    // Picking this button sets the parameter to "on", and picking the next sets it to "off".
    buttonGroup.add(enableButton, "on");
    comps.add(enableButton);

    JRadioButton disableButton = new JRadioButton();
    buttonGroup.add(disableButton, "off");
    comps.add(disableButton);

    buttonGroup.registerParameterListener();

    return comps;
  }
}
