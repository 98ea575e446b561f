package com.zalsalin.parameter;

/**
 * A typed parameter value. Two values are equal when their type and content are equal.
 */
public final class Value {
  private final ValueType m_type;
  private final String m_text;

  Value(ValueType type, String text) {
    m_type = type;
    m_text = text;
  }

  public ValueType getType() {
    return m_type;
  }

  /**
   * Throws NumberFormatException when the value is not an integer.
   */
  public int intValue() {
    return Integer.parseInt(m_text);
  }

  public String stringValue() {
    return m_text;
  }

  public boolean equals(Object other) {
    return (other instanceof Value) && ((Value) other).m_type == m_type
        && ((Value) other).m_text.equals(m_text);
  }

  public int hashCode() {
    return m_text.hashCode();
  }

  public String toString() {
    return m_text;
  }
}
