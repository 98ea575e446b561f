package com.zalsalin.dma8plus.setup;

import com.zalsalin.cinemasetup.device.DeviceUI;
import com.zalsalin.cinemasetup.device.Device_impl;
import com.zalsalin.dma8plus.setup.resource.EncoderBundle;

import java.io.InputStream;
import java.io.OutputStream;

public class DMA8PlusDevice extends Device_impl {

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

  // TODO finish
  public boolean readSettings(InputStream iStream) {
    return false;
  }

  // TODO finish
  public boolean writeSettings(OutputStream oStream) {
    return false;
  }

  public String getVersion() {
    return EncoderBundle.getLabel("DMA8PlusDeviceUIVersion");
  }
}
