/*
 * Tests each task a user does in the setup tool, through one DMA8PlusDevice connected once to a
 * StandIn and its UI. Each test finds widgets by type, text or titled group and acts on them
 * inside onEdt. It then waits for the value StandIn prints for each expected id. In the other
 * direction, a test changes a value on StandIn and waits until the UI shows it. The static finders
 * and decode panel builder are shared with the legacy and settings tests.
 */
package com.zalsalin.dma8plus.setup;

import static com.zalsalin.dma8plus.setup.StandIn.all;
import static com.zalsalin.dma8plus.setup.StandIn.await;
import static com.zalsalin.dma8plus.setup.StandIn.button;
import static com.zalsalin.dma8plus.setup.StandIn.label;
import static com.zalsalin.dma8plus.setup.StandIn.onEdt;
import static com.zalsalin.dma8plus.setup.StandIn.titled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalsalin.cinemasetup.device.TecsClient;
import com.zalsalin.cinemasetup.parameter.ParameterComboBox;
import com.zalsalin.cinemasetup.parameter.ParameterImageLabel;
import com.zalsalin.cinemasetup.parameter.ParameterIntSlider;
import com.zalsalin.cinemasetup.parameter.ParameterIntSpinner;
import com.zalsalin.cinemasetup.parameter.ParameterTextArea;
import com.zalsalin.cinemasetup.parameter.ParameterTextField;
import com.zalsalin.parameter.ParameterSet;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One test for each task a user does in the setup tool, through a DMA8PlusDevice connected to the
 * stand-in device and its UI.
 */
public class SetupJobsTest {
  private static StandIn standIn;
  private static DMA8PlusDevice device;
  private static DMA8PlusDeviceUI ui;
  /**
   * Looked up once; tests reach tabs by index, in the title order the first test asserts: Profile
   * 0, Network 1, Digital 1 to Digital 4 at 2 to 5, and Global Settings 6.
   */
  private static JTabbedPane tabs;

  @BeforeClass
  public static void connect() throws Exception {
    standIn = new StandIn("stubs/dma8plus-parameters.txt");
    device = standIn.connect();
    onEdt(() -> ui = (DMA8PlusDeviceUI) device.getDeviceUI());
    tabs = all(ui.getMainPanel(), JTabbedPane.class).get(0);
  }

  @AfterClass
  public static void stop() {
    standIn.stop();
  }

  /**
   * Returns the first field, in component order, whose text is exactly equal; throwing
   * AssertionError makes a missing field fail the test like a failed assert.
   */
  static ParameterTextField field(Component root, String text) {
    for (ParameterTextField field : all(root, ParameterTextField.class)) {
      if (text.equals(field.getText())) {
        return field;
      }
    }
    throw new AssertionError("No field showing " + text);
  }

  /**
   * Keeps component order, so a test can assert both which options a group offers and their order.
   */
  static List<String> texts(Component root) {
    List<String> texts = new ArrayList<String>();
    for (AbstractButton button : all(root, AbstractButton.class)) {
      texts.add(button.getText());
    }
    return texts;
  }

  /** The level each meter bar shows, read from its painting. */
  static List<Integer> meterLevels(Component monitor) {
    // Each bar is painted into an RGB image of its own size, and column 0 is sampled every 3 rows
    // upward from the bottom while it is green. Example: for a bar 300 high that is green from row
    // 297 up to row 270, top stops at 270, so the level is (300 - 270) / 3 = 10.
    List<Integer> levels = new ArrayList<Integer>();
    for (JPanel bar : all(monitor, JPanel.class)) {
      // Bars are matched by simple class name, since that class is not referenced directly here.
      if (bar.getClass().getSimpleName().equals("ChannelMeterDisplay")) {
        BufferedImage image =
            new BufferedImage(bar.getWidth(), bar.getHeight(), BufferedImage.TYPE_INT_RGB);
        bar.paint(image.getGraphics());
        int top = bar.getHeight();
        // top > 0 stops the scan at the top edge when the whole column is green.
        while (top > 0 && image.getRGB(0, top - 3) == Color.GREEN.getRGB()) {
          top -= 3;
        }
        levels.add((bar.getHeight() - top) / 3);
      }
    }
    return levels;
  }

  /** The Dolby Digital decode mode and dialog normalization panels, built as their callers do. */
  static InputControlGrid[] decodePanels(StandIn standIn) throws Exception {
    // A new TecsClient on StandIn's address, so these panels are built on their own, outside the
    // device's window.
    ParameterSet params = new TecsClient(standIn.address, null);
    String[] decodeIds = new String[4];
    String[] dialnormIds = new String[4];
    // The per-input ids end in _1 to _4; the unsuffixed id passed alongside them is the one the
    // legacy test sees written when its device lacks the numbered ids.
    for (int i = 0; i < 4; i++) {
      decodeIds[i] = "dma8plus.sys.dolby_digital_2_channel_decode_mode_" + (i + 1);
      dialnormIds[i] = "dma8plus.sys.dolby_digital_dialnorm_" + (i + 1);
    }
    return new InputControlGrid[] {
        new TwoChannelDecodePanel(params, decodeIds,
            "dma8plus.sys.dolby_digital_2_channel_decode_mode", true),
        new DialogNormalizationPanel(params, dialnormIds, "dma8plus.sys.dolby_digital_dialnorm")};
  }

  @Test
  public void connectShowsMonitorAboveTabsAndReportsAWrongAddress() throws Exception {
    List<String> titles = new ArrayList<String>();
    for (int i = 0; i < tabs.getTabCount(); i++) {
      titles.add(tabs.getTitleAt(i));
    }
    assertEquals(Arrays.asList("Profile", "Network", "Digital 1", "Digital 2", "Digital 3",
        "Digital 4", "Global Settings"), titles);
    assertTrue(ui.getMonitorPanel() instanceof MonitorPanel);
    // field fails the test unless some text field on the Profile tab shows this value.
    field(tabs.getComponentAt(0), "DMA8P-000123");
    // Each connect on a fixed status port frees it for the next one.
    DMA8PlusDevice again = new DMA8PlusDevice();
    String statusPort = String.valueOf(StandIn.freePort());
    for (int i = 0; i < 20; i++) {
      again.connect(standIn.address, statusPort);
    }
    try {
      // A port from freePort is expected to have no listener, so this connect must throw
      // ConnectException; the connect after it shows that a failed attempt leaves the device able
      // to connect again.
      again.connect("localhost:" + StandIn.freePort(), statusPort);
      fail("connected to a closed port");
    } catch (ConnectException expected) {
    }
    again.connect(standIn.address, statusPort);
  }

  @Test
  public void profileShowsTheDeviceAndSendsEdits() throws Exception {
    final Component profile = tabs.getComponentAt(0);
    final ParameterTextField theater = field(profile, "Grand Cinema");
    final ParameterTextArea comments = all(profile, ParameterTextArea.class).get(0);
    // label asserts that a label with this exact text exists; the version is compared with the
    // device's own getVersion rather than a fixed string.
    label(profile, "DMA8Plus");
    label(profile, device.getVersion());
    label(profile, "2.1.0");
    standIn.clearPrinted();
    onEdt(() -> {
      theater.setText("Odeon");
      theater.postActionEvent();
      comments.setText("line 1\nline 2");
      // Calling each focus listener's focusLost directly triggers the text area's write without
      // moving real focus.
      for (FocusListener listener : comments.getFocusListeners()) {
        listener.focusLost(new FocusEvent(comments, FocusEvent.FOCUS_LOST));
      }
    });
    assertEquals("Odeon", standIn.awaitPrinted("dma8plus.sys.theater_name"));
    // The text area's real line break must arrive at StandIn as a backslash-n escape.
    assertEquals("line 1\\nline 2", standIn.awaitPrinted("dma8plus.sys.comment_text"));
    // A change from StandIn reaches the label through the parameter's listener on another thread,
    // so the test waits instead of asserting at once.
    standIn.change("dma8plus.sys.cp_type", "CP500");
    await(() -> label(profile, "CP500") != null);
  }

  @Test
  public void networkTabEditsTheIpSetting() throws Exception {
    final ParameterTextField ip = all(tabs.getComponentAt(1), ParameterTextField.class).get(0);
    standIn.clearPrinted();
    onEdt(() -> {
      ip.setText("10.0.0.9");
      ip.postActionEvent();
    });
    assertEquals("10.0.0.9", standIn.awaitPrinted("dma8plus.sys.ip_setting"));
  }

  @Test
  public void digitalInputTabShowsAndSetsItsInput() throws Exception {
    // Tab 3 is Digital 2.
    final Component input2 = tabs.getComponentAt(3);
    label(input2, "Digital 2");
    // Tab 4's panel labels itself Digital Input 3, not its tab title.
    label(tabs.getComponentAt(4), "Digital Input 3");
    // titled returns the groups in component order; of the three, only the second offers Auto.
    final List<JComponent> decodeModes = titled(input2, "2Ch Decode Mode");
    assertEquals(Arrays.asList("Pro Logic", "Pro Logic II", "Discrete L/R"),
        texts(decodeModes.get(0)));
    assertEquals(Arrays.asList("Auto", "Pro Logic", "Pro Logic II", "Discrete L/R"),
        texts(decodeModes.get(1)));
    assertEquals(Arrays.asList("Pro Logic", "Pro Logic II", "Discrete L/R"),
        texts(decodeModes.get(2)));
    standIn.clearPrinted();
    onEdt(() -> {
      button(decodeModes.get(1), "Pro Logic").doClick();
      button(titled(input2, "Processing Mode").get(0), "Mute").doClick();
      button(titled(input2, "Program Select").get(0), "P3").doClick();
      // Setting the spinner to 12 must write 12 to the digital 2 delay id, the same way a user
      // edit would.
      all(input2, ParameterIntSpinner.class).get(0).setValue(12);
    });
    assertEquals("prologic",
        standIn.awaitPrinted("dma8plus.sys.dolby_digital_2_channel_decode_mode_2"));
    assertEquals("mute", standIn.awaitPrinted("dma8plus.sys.process_mode_2"));
    assertEquals("3", standIn.awaitPrinted("dma8plus.sys.dolby_e_program_2"));
    assertEquals("12", standIn.awaitPrinted("dma8plus.sys.dig_2_global_delay"));
    // Reporting off from StandIn must select Disable in the second Dialog Normalization group.
    standIn.change("dma8plus.sys.dolby_e_dialnorm_2", "off");
    await(() -> button(titled(input2, "Dialog Normalization").get(1), "Disable").isSelected());
  }

  @Test
  public void pcmPresetIsAppliedToTheDevice() throws Exception {
    // Tab 2 is Digital 1.
    final PCMInputRoutingPanel routing =
        all(tabs.getComponentAt(2), PCMInputRoutingPanel.class).get(0);
    standIn.clearPrinted();
    onEdt(() -> {
      button(routing, "L/C  R/Ls  Rs/Sw").doClick();
      button(routing, "Apply changes").doClick();
    });
    // The route is the preset's pairs L/C, R/Ls and Rs/Sw in order, followed by 7 and 8.
    assertEquals("L C R Ls Rs Sw 7 8", standIn.awaitPrinted("dma8plus.sys.pcm_route"));
  }

  @Test
  public void globalSettingsSetPinsPowerOnAndSubwoofer() throws Exception {
    final Component global = tabs.getComponentAt(6);
    final List<ParameterComboBox> combos = all(global, ParameterComboBox.class);
    standIn.clearPrinted();
    // One selection writes three ids: CP55 also sends 6 to auto_line_film and 7 to
    // auto_line_digital.
    onEdt(() -> combos.get(0).setSelectedItem("CP55"));
    assertEquals("CP55", standIn.awaitPrinted("dma8plus.sys.cp_type"));
    assertEquals("6", standIn.awaitPrinted("dma8plus.sys.auto_line_film"));
    assertEquals("7", standIn.awaitPrinted("dma8plus.sys.auto_line_digital"));
    standIn.clearPrinted();
    onEdt(() -> {
      // Index 0 of the second combo box must send -1 to auto_line_film.
      combos.get(1).setSelectedIndex(0);
      button(global, "Film").doClick();
      button(global, "100 Hz").doClick();
    });
    assertEquals("-1", standIn.awaitPrinted("dma8plus.sys.auto_line_film"));
    assertEquals("film", standIn.awaitPrinted("dma8plus.sys.power_on_input"));
    assertEquals("100", standIn.awaitPrinted("dma8plus.sys.subwoofer_filter"));
  }

  @Test
  public void surroundDelayIsCalculatedAndFollowsTheSlider() throws Exception {
    final SurroundDelayPanel delay =
        all(tabs.getComponentAt(6), SurroundDelayPanel.class).get(0);
    final List<ParameterTextField> distances = all(delay, ParameterTextField.class);
    final ParameterIntSlider slider = all(delay, ParameterIntSlider.class).get(0);
    standIn.clearPrinted();
    onEdt(() -> {
      // With feet selected and distances of 60 and 30, Calculate must write a delay of 22.
      button(delay, "feet").doClick();
      distances.get(0).setText("60");
      distances.get(1).setText("30");
      button(delay, "Calculate").doClick();
    });
    assertEquals("22", standIn.awaitPrinted("dma8plus.sys.surround_delay"));
    // A value of 99 reported by the device must move the slider and set its label to "99 ms".
    standIn.change("dma8plus.sys.surround_delay", "99");
    await(() -> slider.getValue() == 99 && label(delay, "99 ms") != null);
    standIn.clearPrinted();
    // Moving the slider writes its value directly, with no Calculate needed.
    onEdt(() -> slider.setValue(45));
    assertEquals("45", standIn.awaitPrinted("dma8plus.sys.surround_delay"));
  }

  @Test
  public void monitorFollowsTheDeviceAndSelectsInputs() throws Exception {
    final JPanel monitor = ui.getMonitorPanel();
    // These state changes arrive as device reports; the sample rate 44_1 must be shown as "44.1
    // kHz".
    standIn.change("dma8plus.state.sample_rate_a", "44_1");
    standIn.change("dma8plus.state.bitstream_format_a", "PCM");
    standIn.change("dma8plus.state.decode_mode", "prologic");
    standIn.change("dma8plus.state.dig_3_valid", "1");
    // Each meter value is a two-digit field, so 01 and 02 read as levels 1 and 2.
    standIn.change("dma8plus.state.meters", "10 20 30 40 50 60 01 02");
    await(() -> label(monitor, "44.1 kHz") != null
        && meterLevels(monitor).equals(Arrays.asList(10, 20, 30, 40, 50, 60, 1, 2)));
    // The Aux LED's icon serves as the off icon: PCM and Pro Logic must differ from it, Dolby
    // Digital and Discrete must match it, and the valid LED at index 2 must show the same icon as
    // the one at index 0.
    await(() -> {
      List<ParameterImageLabel> validLeds = all(monitor, ParameterImageLabel.class);
      Object off = label(monitor, "Aux").getIcon();
      return label(monitor, "PCM").getIcon() != off
          && label(monitor, "Dolby Digital").getIcon() == off
          && label(monitor, "Pro Logic").getIcon() != off
          && label(monitor, "Discrete").getIcon() == off
          && validLeds.get(2).getIcon() == validLeds.get(0).getIcon();
    });
    standIn.clearPrinted();
    // The monitor's digital 3 button must write dig_3 to input_mode.
    onEdt(() -> button(monitor, "digital 3").doClick());
    assertEquals("dig_3", standIn.awaitPrinted("dma8plus.sys.input_mode"));
  }

  @Test
  public void inputTabsAndInputButtonsFollowEachOther() throws Exception {
    final JPanel monitor = ui.getMonitorPanel();
    standIn.clearPrinted();
    // Selecting tab 4, Digital 3, writes dig_3 to input_mode, and the digital 2 button in turn
    // selects tab 3.
    onEdt(() -> tabs.setSelectedIndex(4));
    assertEquals("dig_3", standIn.awaitPrinted("dma8plus.sys.input_mode"));
    onEdt(() -> button(monitor, "digital 2").doClick());
    assertEquals(3, tabs.getSelectedIndex());
    // With the Profile tab shown, pressing digital 4 must leave the selection at index 0.
    onEdt(() -> {
      tabs.setSelectedIndex(0);
      button(monitor, "digital 4").doClick();
    });
    assertEquals(0, tabs.getSelectedIndex());
  }

  @Test
  public void decodePanelsShowOneColumnAnInput() throws Exception {
    InputControlGrid[] panels = decodePanels(standIn);
    final InputControlGrid decode = panels[0];
    final InputControlGrid dialnorm = panels[1];
    // Each column is headed by an underlined input name, and Pro Logic II is offered here, unlike
    // in the legacy test's single column.
    label(decode, "<html><u>Digital 4</u></html>");
    label(decode, "Pro Logic II");
    standIn.clearPrinted();
    // Buttons are numbered column by column, so column c, row r is at index (c - 1) * rows + r: 2
    // * 4 + 1 = 9 is column 3, Pro Logic, and 3 * 2 + 1 = 7 is column 4, Disable.
    onEdt(() -> {
      // column 3, row Pro Logic of Auto, Pro Logic, Pro Logic II, Discrete L/R
      all(decode, AbstractButton.class).get(2 * 4 + 1).doClick();
      // column 4, row Disable of Enable, Disable
      all(dialnorm, AbstractButton.class).get(3 * 2 + 1).doClick();
    });
    assertEquals("prologic",
        standIn.awaitPrinted("dma8plus.sys.dolby_digital_2_channel_decode_mode_3"));
    assertEquals("off", standIn.awaitPrinted("dma8plus.sys.dolby_digital_dialnorm_4"));
  }

  @Test
  public void meterTestSweepsTheBars() throws Exception {
    ParameterSet params = new TecsClient(standIn.address, null);
    final MonitorPanel[] monitor = new MonitorPanel[1];
    // A separate MonitorPanel on a new client, built on the event thread.
    onEdt(() -> monitor[0] = new MonitorPanel(ui, params));
    final int start = meterLevels(monitor[0]).get(0);
    monitor[0].testMeterDisplay();
    // Waits first for bar 0 to leave its starting level, then for bar 7, the last of the eight, to
    // differ from bar 0's new level.
    await(() -> meterLevels(monitor[0]).get(0) != start);
    int level = meterLevels(monitor[0]).get(0);
    await(() -> meterLevels(monitor[0]).get(7) != level);
    // While the sweep runs, no bar may read level 0.
    assertFalse(meterLevels(monitor[0]).contains(0));
  }
}
