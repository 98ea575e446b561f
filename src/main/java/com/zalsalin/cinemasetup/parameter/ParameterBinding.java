package com.zalsalin.cinemasetup.parameter;

import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.InfoValue;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.exception.ParameterException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Binds a widget to one parameter: shows the device's value, on the event thread for changes,
 * and sends the widget's own changes, never writing back a value that came from the device. A
 * missing parameter is logged and leaves the binding unregistered.
 */
abstract class ParameterBinding implements PropertyChangeListener {
  private final static Log log = LogFactory.getLog(ParameterBinding.class);

  private final Parameter m_param;
  private InfoValue m_infoValue;
  private boolean m_showingDeviceValue;

  ParameterBinding(ParameterSet params, String id) {
    this(find(params, id));
  }

  /**
   * @param param the parameter, or null when it is missing.
   */
  ParameterBinding(Parameter param) {
    m_param = param;
  }

  static Parameter find(ParameterSet params, String id) {
    try {
      return params.getSingleParameter(new Id(id));
    } catch (ParameterException pe) {
      log.error("Parameter " + id + " is missing", pe);
      return null;
    }
  }

  /**
   * Shows the current value and follows the device's changes from now on.
   *
   * @return false when the parameter is missing.
   */
  boolean register() {
    if (m_param == null) {
      return false;
    }
    m_infoValue = m_param.addPropertyChangeListenerAndGet(this).getInfoValue();
    show(m_infoValue.getValue());
    return true;
  }

  /**
   * @return the value and range found when registering.
   */
  InfoValue getInfoValue() {
    return m_infoValue;
  }

  Value getValue() {
    return m_param.getValue();
  }

  boolean isShowingDeviceValue() {
    return m_showingDeviceValue;
  }

  public void propertyChange(final PropertyChangeEvent evt) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        show((Value) evt.getNewValue());
      }
    });
  }

  private void show(Value value) {
    m_showingDeviceValue = true;
    try {
      apply(value);
    } finally {
      m_showingDeviceValue = false;
    }
  }

  /**
   * Sends the value to the device, unless it is the device's own value being shown or the
   * binding is not registered yet.
   */
  void write(Value value) {
    if (m_infoValue != null && !m_showingDeviceValue) {
      ParameterModifyQueue.getInstance().setValueAsync(m_param, value);
    }
  }

  /**
   * Shows a value of the device in the widget.
   */
  abstract void apply(Value value);
}
