package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * Edits a parameter's value; the text is written on Enter and when the focus leaves a changed
 * text.
 */
public class ParameterTextField extends JTextField {
  private final ParameterBinding m_binding;

  public ParameterTextField(ParameterSet params, String id) {
    m_binding = new ParameterBinding(params, id) {
      void apply(Value value) {
        setText(value.stringValue());
      }
    };
    // Keeps a value's line breaks, which a text field would turn into spaces and so change.
    getDocument().putProperty("filterNewlines", Boolean.FALSE);
    setEnabled(m_binding.register());
    addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        commit();
      }
    });
    addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        commit();
      }
    });
  }

  /**
   * @return the text as a value of the parameter's type, or the parameter's value while the text
   *         is not of that type.
   */
  public Value getDisplayValue() {
    Value value = m_binding.getValue();
    try {
      return ValueFactory.getValue(getText(), value.getType());
    } catch (NumberFormatException nfe) {
      return value;
    }
  }

  /**
   * Writes a changed value; otherwise the device's value is shown again.
   */
  private void commit() {
    Value value = getDisplayValue();
    if (value.equals(m_binding.getValue())) {
      setText(value.stringValue());
    } else {
      m_binding.write(value);
    }
  }
}
