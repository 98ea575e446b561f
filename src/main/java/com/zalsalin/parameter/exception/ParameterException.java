package com.zalsalin.parameter.exception;

/**
 * A parameter is unknown, or the device refused a value.
 */
public class ParameterException extends Exception {
  public ParameterException(String message) {
    super(message);
  }
}
