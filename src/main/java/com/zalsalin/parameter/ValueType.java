package com.zalsalin.parameter;

/**
 * The types a parameter value can have.
 */
public enum ValueType {
  STRING, INTEGER;
}
