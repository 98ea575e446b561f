package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Shows the on image while an integer parameter is not 0, else the off image.
 */
public class ParameterImageLabel extends JLabel {

  public ParameterImageLabel(ParameterSet params, String id, final ImageIcon onImage,
      final ImageIcon offImage) {
    ParameterBinding binding = new ParameterBinding(params, id) {
      void apply(Value value) {
        setIcon((value.intValue() != 0) ? onImage : offImage);
      }
    };
    setEnabled(binding.register());
  }
}
