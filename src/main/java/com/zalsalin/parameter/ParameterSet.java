package com.zalsalin.parameter;

import com.zalsalin.parameter.exception.IdStatusException;
import com.zalsalin.parameter.exception.ParameterException;

import java.util.List;

/**
 * The parameters of one device.
 */
public interface ParameterSet {

  /**
   * @throws ParameterException when the set has no parameter with this id.
   */
  Parameter getSingleParameter(Id id) throws ParameterException;

  boolean contains(Id id) throws IdStatusException;

  /**
   * @return the ids of all parameters, in the device's order.
   */
  List<Id> getIds();
}
