package com.zalsalin.parameter;

/**
 * A value with its parameter's range; the type is the value's own.
 */
public class InfoValue {
  private final Value m_value;
  private final Integer m_min;
  private final Integer m_max;

  /**
   * @param min the lowest value, or null when there is none.
   * @param max the highest value, or null when there is none.
   */
  public InfoValue(Value value, Integer min, Integer max) {
    m_value = value;
    m_min = min;
    m_max = max;
  }

  public Value getValue() {
    return m_value;
  }

  public Integer getMin() {
    return m_min;
  }

  public Integer getMax() {
    return m_max;
  }
}
