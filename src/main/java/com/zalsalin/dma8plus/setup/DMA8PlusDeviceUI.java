/*
 * Builds the device's Swing interface: a main panel holding a tabbed pane with profile, network,
 * four digital-input and global-settings tabs, plus a separate monitor panel and an expert panel.
 * Every panel reads and writes parameters through one TrackingParameterSet that wraps the
 * untracked set, and the expert panel is then built from the ids that wrapper reports as requested
 * and unrequested. Two system properties can link tab choice and input choice in either direction:
 * tabSelectsInput makes picking an input tab select that input on the monitor, and inputSelectsTab
 * lets inputSelected switch between input tabs.
 */
package com.zalsalin.dma8plus.setup;

import com.zalsalin.cinemasetup.ExpertPanel;
import com.zalsalin.cinemasetup.ExpertViewPanel;
import com.zalsalin.cinemasetup.NetworkPanel;
import com.zalsalin.cinemasetup.device.Device;
import com.zalsalin.cinemasetup.device.DeviceUI;
import com.zalsalin.cinemasetup.parameter.TrackingParameterSet;
import com.zalsalin.dma8plus.setup.resource.EncoderBundle;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.exception.ParameterException;

import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DMA8PlusDeviceUI implements DeviceUI {
  private final static Log log = LogFactory.getLog(DMA8PlusDeviceUI.class);
  /**
   * Boolean.parseBoolean gives false for an unset property, so each link stays off unless its
   * property is "true" in any letter case; both are read once, when the class loads.
   */
  private final static boolean inputSelectsTab = Boolean.parseBoolean(System
      .getProperty("dma8plus.setup.inputSelectsTab"));
  private final static boolean tabSelectsInput = Boolean.parseBoolean(System
      .getProperty("dma8plus.setup.tabSelectsInput"));

  private Device dma8PlusDevice;
  private JPanel mainPanel;
  private JTabbedPane mainTabbedPane;
  /**
   * The bounds check in inputSelected (0 to 3) relies on this length of four.
   */
  private DigitalInputPanel[] inputPanels = new DigitalInputPanel[4];
  /**
   * Maps each digital-input tab back to its zero-based input index; the other tabs are not keys,
   * so a lookup for them yields null.
   */
  private Map<Component, Integer> inputPanelToInputIndexMap = new HashMap<Component, Integer>();
  private MonitorPanel monitorPanel;
  private ExpertPanel expertPanel;

  public DMA8PlusDeviceUI(Device dma8PlusDevice, ParameterSet untrackedSet) {
    JPanel globalSettingsPanel;
    ProfilePanel profilePanel;
    JPanel networkPanel;
    int i;
    String name;
    TrackingParameterSet params;

    this.dma8PlusDevice = dma8PlusDevice;

    // The expert panel below reads the requested and unrequested ids from this shared wrapper, so
    // it has to be built after every other panel.
    params = new TrackingParameterSet(untrackedSet);

    // main panel setup
    mainPanel = new JPanel();
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

    profilePanel = new ProfilePanel(dma8PlusDevice, params);
    networkPanel = new NetworkPanel(params, "dma8plus.sys.ip_setting");
    globalSettingsPanel = new GlobalSettingsPanel(params);

    monitorPanel = new MonitorPanel(this, params);
    monitorPanel.setPreferredSize(new Dimension(EncoderBundle.getInt("MonitorPanel_width"),
        EncoderBundle.getInt("MonitorPanel_height")));

    mainTabbedPane = new JTabbedPane();
    mainTabbedPane.addTab(EncoderBundle.getLabel("ProfileTabLabel"), profilePanel);
    mainTabbedPane.addTab(EncoderBundle.getLabel("NetworkTabLabel"), networkPanel);
    // Tabs end up as profile 0, network 1, the inputs 2 to 5, and global settings 6; the labels
    // count from one, so i = 0 gives the prefix followed by " 1".
    for (i = 0; i < inputPanels.length; i++) {
      inputPanels[i] = new DigitalInputPanel(params, i);
      name = EncoderBundle.getLabel("DigitalInputTabPrefix") + " " + (i + 1);
      mainTabbedPane.addTab(name, inputPanels[i]);
      inputPanelToInputIndexMap.put(inputPanels[i], i);
    }

    if (tabSelectsInput) {
      mainTabbedPane.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          Component selected;
          Integer digitalInputIndex;
          selected = mainTabbedPane.getSelectedComponent();
          digitalInputIndex = inputPanelToInputIndexMap.get(selected);
          // Null means the profile, network or global-settings tab, which leaves the monitor's
          // input unchanged.
          if (digitalInputIndex != null) {
            // Follow this tab's digital input as the selected input.
            monitorPanel.selectInput(digitalInputIndex);
          }
        }
      });
    }

    mainTabbedPane.addTab(EncoderBundle.getLabel("GlobalSettingsTabLabel"), globalSettingsPanel);

    // expert panel
    try {
      // If this throws, expertPanel stays null and both expert getters return null.
      expertPanel = new ExpertPanel(untrackedSet, params.getRequestedIds(),
          params.getUnrequestedIds());
    } catch (ParameterException pe) {
      log.error("Unable to initialize expert panel", pe);
    }

    mainPanel.add(mainTabbedPane);
  }

  public ExpertViewPanel getExpertViewPanel() {
    return expertPanel;
  }

  public JPanel getExpertPanel() {
    return expertPanel;
  }

  public JPanel getMainPanel() {
    return mainPanel;
  }

  public JPanel getMonitorPanel() {
    return monitorPanel;
  }

  public JPanel getStatusSubPanel() {
    return null;
  }

  public JMenu getDeviceMenu() {
    return null;
  }

  public Icon getBigIcon() {
    return null;
  }

  public Icon getSmallIcon() {
    return null;
  }

  public String getVersion() {
    return dma8PlusDevice.getVersion();
  }

  /**
   * Switches tabs only when the flag is set, the index is 0 to 3, and an input tab is already
   * showing; for example, with the first input tab open, inputSelected(2) opens the third, but
   * with the network tab open nothing moves.
   */
  public void inputSelected(int inputIndex) {
    Component currentTab;
    boolean digitalInputSelected = false;

    if (!inputSelectsTab) {
      return;
    }
    if ((inputIndex > 3) || (inputIndex < 0)) {
      return;
    }

    currentTab = mainTabbedPane.getSelectedComponent();
    for (DigitalInputPanel panel : inputPanels) {
      if (panel == currentTab) {
        digitalInputSelected = true;
        break;
      }
    }

    if (digitalInputSelected) {
      // Select the tab that corresponds to this input
      mainTabbedPane.setSelectedComponent(inputPanels[inputIndex]);
    }
  }
}
