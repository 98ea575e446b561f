package com.zalsalin.parameter;

/**
 * Creates values.
 */
public class ValueFactory {

  public static Value getValue(int value) {
    return new Value(ValueType.INTEGER, String.valueOf(value));
  }

  /**
   * @return a STRING value.
   */
  public static Value getValue(String value) {
    return new Value(ValueType.STRING, value);
  }

  /**
   * Throws NumberFormatException when an INTEGER is asked for and the text is not one.
   */
  public static Value getValue(String value, ValueType type) {
    if (type == ValueType.INTEGER) {
      return getValue(Integer.parseInt(value.trim()));
    }
    return getValue(value);
  }
}
