/*
 * Binds a JSpinner to an integer parameter: each device value updates the model's bounds and the
 * shown number, and every change event writes the spinner's value back. A missing parameter leaves
 * the spinner disabled.
 */
package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.InfoValue;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueFactory;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Sets an integer parameter within its range.
 */
public class ParameterIntSpinner extends JSpinner {

  public ParameterIntSpinner(ParameterSet params, String id) {
    final ParameterBinding binding = new ParameterBinding(params, id) {
      void apply(Value value) {
        InfoValue info = getInfoValue();
        // The cast holds because JSpinner's no-argument constructor creates a SpinnerNumberModel.
        SpinnerNumberModel model = (SpinnerNumberModel) getModel();
        model.setMinimum(info.getMin());
        model.setMaximum(info.getMax());
        setValue(value.intValue());
      }
    };
    addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        // Unlike the slider, there is no adjusting check, so every step is written; echoes of
        // device values are dropped inside write.
        binding.write(ValueFactory.getValue((Integer) getValue()));
      }
    });
    setEnabled(binding.register());
  }
}
