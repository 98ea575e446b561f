package com.zalsalin.parameter;

/**
 * The name of one parameter of a device, such as "dma8plus.sys.cp_type".
 */
public final class Id {
  private final String m_name;

  public Id(String name) {
    m_name = name;
  }

  public boolean equals(Object other) {
    return (other instanceof Id) && ((Id) other).m_name.equals(m_name);
  }

  public int hashCode() {
    return m_name.hashCode();
  }

  public String toString() {
    return m_name;
  }
}
