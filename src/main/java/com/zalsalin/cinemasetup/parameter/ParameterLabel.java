/*
 * Shows a parameter's value as label text and keeps it current. The binding's apply stores each
 * reported value and re-renders it. setSuffix and both addValueDisplayMapping overloads also
 * re-render, so the text follows the latest suffix and mappings whatever order they are set in.
 */
package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueFactory;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

/**
 * Shows a parameter's value: its mapped text, else the value's text with the suffix.
 */
public class ParameterLabel extends JLabel {
  /**
   * Keyed by Value, whose equals also compares the type, so a mapping added for STRING "1" does
   * not match an INTEGER 1 with the same text.
   */
  private final Map<Value, String> m_displayTexts = new HashMap<Value, String>();
  private String m_suffix = "";
  /**
   * Null until apply first runs; refresh leaves the text alone until then.
   */
  private Value m_value;

  public ParameterLabel(ParameterSet params, String id) {
    this(ParameterBinding.find(params, id));
  }

  /**
   * @param param the parameter, or null to show a disabled, empty label.
   */
  public ParameterLabel(Parameter param) {
    ParameterBinding binding = new ParameterBinding(param) {
      void apply(Value value) {
        m_value = value;
        refresh();
      }
    };
    // Whether the label is enabled comes from the result of registering the binding.
    setEnabled(binding.register());
  }

  public void setSuffix(String suffix) {
    m_suffix = suffix;
    refresh();
  }

  public void addValueDisplayMapping(Value value, String displayText) {
    m_displayTexts.put(value, displayText);
    refresh();
  }

  /**
   * Maps a STRING value.
   */
  public void addValueDisplayMapping(String value, String displayText) {
    addValueDisplayMapping(ValueFactory.getValue(value), displayText);
  }

  protected String renderValue(Value value) {
    String displayText = m_displayTexts.get(value);
    // Example: with suffix " ms" and no mapping, INTEGER 99 renders as "99 ms"; a mapped text
    // replaces the whole result, so it gets no suffix.
    return (displayText != null) ? displayText : value.stringValue() + m_suffix;
  }

  private void refresh() {
    // A suffix or mapping set before any value arrives is only stored, and is used on the first
    // apply.
    if (m_value != null) {
      setText(renderValue(m_value));
    }
  }
}
