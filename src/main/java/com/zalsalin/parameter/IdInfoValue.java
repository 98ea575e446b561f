package com.zalsalin.parameter;

/**
 * A parameter's id with its value and range.
 */
public class IdInfoValue {
  private final Id m_id;
  private final InfoValue m_infoValue;

  public IdInfoValue(Id id, InfoValue infoValue) {
    m_id = id;
    m_infoValue = infoValue;
  }

  public Id getId() {
    return m_id;
  }

  public InfoValue getInfoValue() {
    return m_infoValue;
  }
}
