package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * A group of buttons, each standing for one value of a parameter; the button of the device's
 * value is selected, and pressing a button writes its value.
 */
public class ParameterButtonGroup extends ButtonGroup {
  private final Map<AbstractButton, Value> m_buttonValues =
      new LinkedHashMap<AbstractButton, Value>();
  private final ParameterBinding m_binding;

  public ParameterButtonGroup(ParameterSet params, String id) {
    m_binding = new ParameterBinding(params, id) {
      void apply(Value value) {
        clearSelection();
        for (Map.Entry<AbstractButton, Value> entry : m_buttonValues.entrySet()) {
          if (entry.getValue().equals(value)) {
            entry.getKey().setSelected(true);
          }
        }
      }
    };
  }

  /**
   * Adds a button for a STRING value.
   */
  public void add(AbstractButton button, String value) {
    add(button, ValueFactory.getValue(value));
  }

  public void add(AbstractButton button, final Value value) {
    add(button);
    m_buttonValues.put(button, value);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        m_binding.write(value);
      }
    });
  }

  /**
   * Selects the button of the current value and follows the device's changes; called once all
   * buttons are added. Where the parameter is missing, no button is selected or enabled.
   */
  public void registerParameterListener() {
    if (!m_binding.register()) {
      clearSelection();
      for (AbstractButton button : m_buttonValues.keySet()) {
        button.setEnabled(false);
      }
    }
  }
}
