/*
 * Binds a JSlider to an integer parameter: the binding takes the range and position from the
 * device, and a change listener writes the value back once dragging ends. register() runs last, so
 * the listener already exists when the first value is shown; a missing parameter leaves the slider
 * disabled.
 */
package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.InfoValue;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueFactory;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Sets an integer parameter within its range; the value is written when the slider comes to
 * rest.
 */
public class ParameterIntSlider extends JSlider {

  public ParameterIntSlider(ParameterSet params, String id, int orientation) {
    super(orientation);
    final ParameterBinding binding = new ParameterBinding(params, id) {
      void apply(Value value) {
        InfoValue info = getInfoValue();
        setMinimum(info.getMin());
        setMaximum(info.getMax());
        setValue(value.intValue());
      }
    };
    addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        // Intermediate drag positions are skipped and only the resting value is written. Values
        // applied from the device also fire this listener, but write drops them while the binding
        // is showing them.
        if (!getValueIsAdjusting()) {
          binding.write(ValueFactory.getValue(getValue()));
        }
      }
    });
    setEnabled(binding.register());
  }
}
