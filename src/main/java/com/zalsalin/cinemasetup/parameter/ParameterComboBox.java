package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueFactory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

/**
 * Chooses a parameter's value from a list of shown texts. A selection that the device reports
 * fires no ActionEvent; one made by the user or by code is written and fires.
 */
public class ParameterComboBox extends JComboBox<String> {
  private final List<Value> m_values = new ArrayList<Value>();
  private final ParameterBinding m_binding;

  public ParameterComboBox(ParameterSet params, String id) {
    m_binding = new ParameterBinding(params, id) {
      void apply(Value value) {
        setSelectedIndex(m_values.indexOf(value));
      }
    };
  }

  public void addItem(Value value, String displayText) {
    m_values.add(value);
    addItem(displayText);
  }

  public void addItem(int value, String displayText) {
    addItem(ValueFactory.getValue(value), displayText);
  }

  /**
   * Selects the item of the current value and follows the device's changes; called once all items
   * are added. Where the parameter is missing, nothing is selected and the box is disabled.
   */
  public void registerParameterListener() {
    if (!m_binding.register()) {
      setSelectedIndex(-1);
      setEnabled(false);
    }
  }

  protected void fireActionEvent() {
    if (!m_binding.isShowingDeviceValue()) {
      int index = getSelectedIndex();
      if (index >= 0) {
        m_binding.write(m_values.get(index));
      }
      super.fireActionEvent();
    }
  }
}
