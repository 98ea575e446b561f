/*
 * Binds a text area to a parameter: each reported value replaces the text, and when the focus
 * leaves, a text that differs from the bound value is written.
 */
package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueFactory;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextArea;

/**
 * Edits a text parameter; a changed text is written when the focus leaves.
 */
public class ParameterTextArea extends JTextArea {

  public ParameterTextArea(ParameterSet params, String id) {
    final ParameterBinding binding = new ParameterBinding(params, id) {
      void apply(Value value) {
        setText(value.stringValue());
      }
    };
    setEnabled(binding.register());
    addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        // Comparing with the bound value avoids a write when the focus leaves without an edit; the
        // written value is STRING whatever the parameter's type.
        if (!getText().equals(binding.getValue().stringValue())) {
          binding.write(ValueFactory.getValue(getText()));
        }
      }
    });
  }
}
