package com.zalsalin.parameter;

import com.zalsalin.parameter.exception.ParameterException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * One parameter of a device. Each value the device reports fires a PropertyChangeEvent whose new
 * value is a {@link Value}, on the thread that heard it.
 */
public abstract class Parameter {
  private final PropertyChangeSupport m_listeners = new PropertyChangeSupport(this);
  private final Id m_id;
  private final Integer m_min;
  private final Integer m_max;
  private Value m_value;

  protected Parameter(Id id, Value value, Integer min, Integer max) {
    m_id = id;
    m_value = value;
    m_min = min;
    m_max = max;
  }

  public Id getId() {
    return m_id;
  }

  public synchronized Value getValue() {
    return m_value;
  }

  /**
   * Registers the listener and returns the current value in one step, so no change is missed.
   */
  public synchronized IdInfoValue addPropertyChangeListenerAndGet(PropertyChangeListener listener) {
    m_listeners.addPropertyChangeListener(listener);
    return new IdInfoValue(m_id, new InfoValue(m_value, m_min, m_max));
  }

  /**
   * Writes the value to the device.
   *
   * @throws ParameterException when the device refuses it.
   */
  public abstract void setValue(Value value) throws ParameterException;

  /**
   * Takes the value the device reports and tells the listeners, even when it is unchanged.
   */
  public void valueReported(Value value) {
    synchronized (this) {
      m_value = value;
    }
    m_listeners.firePropertyChange(m_id.toString(), null, value);
  }
}
