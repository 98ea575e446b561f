package com.zalsalin.dma8plus.setup;

import com.zalsalin.cinemasetup.device.DeviceUI;
import com.zalsalin.cinemasetup.device.Device_impl;
import com.zalsalin.cinemasetup.parameter.ParameterModifyQueue;
import com.zalsalin.dma8plus.setup.resource.EncoderBundle;
import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueFactory;
import com.zalsalin.parameter.exception.IdStatusException;
import com.zalsalin.parameter.exception.ParameterException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DMA8PlusDevice extends Device_impl {
  private final static Log log = LogFactory.getLog(DMA8PlusDevice.class);

  public final static String NAME = "DMA8Plus";

  public DMA8PlusDevice() {
    // The cast is needed because 0xADE7 exceeds Short.MAX_VALUE, so the bits are kept and the
    // stored value is negative.
    m_usbID = (short) 0xADE7;
  }

  public String getName() {
    return NAME;
  }

  public DeviceUI getDeviceUI() {
    // Created on the first call and reused afterward, so every caller gets the same UI.
    if (m_deviceUI == null) {
      m_deviceUI = new DMA8PlusDeviceUI(this, m_tecsClient.getParameterSet());
    }
    return m_deviceUI;
  }

  /**
   * Sends each setting of the stream (java.util.Properties text, id=value) whose id the device
   * has, typed as its parameter's type; ids the device lacks are skipped.
   *
   * @return false, with nothing sent, when no device is connected, the stream fails or a value is
   *         not of its parameter's type.
   */
  public boolean readSettings(InputStream iStream) {
    if (m_tecsClient == null) {
      return false;
    }
    ParameterSet params = m_tecsClient.getParameterSet();
    Properties settings = new Properties();
    Map<Parameter, Value> values = new LinkedHashMap<Parameter, Value>();
    try {
      settings.load(iStream);
      for (String id : settings.stringPropertyNames()) {
        if (params.contains(new Id(id))) {
          Parameter parameter = params.getSingleParameter(new Id(id));
          values.put(parameter, ValueFactory.getValue(settings.getProperty(id),
              parameter.getValue().getType()));
        }
      }
    } catch (IOException | IdStatusException | ParameterException | NumberFormatException e) {
      log.error("Unable to read settings", e);
      return false;
    }
    for (Map.Entry<Parameter, Value> entry : values.entrySet()) {
      ParameterModifyQueue.getInstance().setValueAsync(entry.getKey(), entry.getValue());
    }
    return true;
  }

  /**
   * Writes the value of every dma8plus.sys.* parameter to the stream as java.util.Properties text
   * (id=value).
   *
   * @return false when no device is connected or the stream fails.
   */
  public boolean writeSettings(OutputStream oStream) {
    if (m_tecsClient == null) {
      return false;
    }
    ParameterSet params = m_tecsClient.getParameterSet();
    Properties settings = new Properties();
    try {
      for (Id id : params.getIds()) {
        if (id.toString().startsWith("dma8plus.sys.")) {
          settings.setProperty(id.toString(), params.getSingleParameter(id).getValue().stringValue());
        }
      }
      settings.store(oStream, NAME + " settings");
    } catch (IOException | ParameterException e) {
      log.error("Unable to write settings", e);
      return false;
    }
    return true;
  }

  public String getVersion() {
    return EncoderBundle.getLabel("DMA8PlusDeviceUIVersion");
  }
}
