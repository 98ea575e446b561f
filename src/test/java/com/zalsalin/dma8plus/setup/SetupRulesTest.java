/*
 * Drives the DMA8Plus setup UI against one StandIn process, started for the class with the
 * parameter table, and checks each rule by what the process prints for the UI's writes and by the
 * widgets' state after device-side changes. All tests share one connection and one UI, so a test
 * sets the values it relies on itself, and any test that reads the printed log clears it first.
 * Widgets are changed only inside onEdt, and checks that depend on a device change go through
 * await, which polls on the event thread.
 */
package com.zalsalin.dma8plus.setup;

import static com.zalsalin.dma8plus.setup.SetupJobsTest.meterLevels;
import static com.zalsalin.dma8plus.setup.StandIn.all;
import static com.zalsalin.dma8plus.setup.StandIn.await;
import static com.zalsalin.dma8plus.setup.StandIn.button;
import static com.zalsalin.dma8plus.setup.StandIn.label;
import static com.zalsalin.dma8plus.setup.StandIn.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalsalin.cinemasetup.parameter.ParameterComboBox;
import com.zalsalin.cinemasetup.parameter.ParameterTextField;
import com.zalsalin.dma8plus.setup.resource.EncoderBundle;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the setup tasks rest on: surround delay, PCM routing, CP types, refused writes and meters.
 */
public class SetupRulesTest {
  private static StandIn standIn;
  private static DMA8PlusDeviceUI ui;
  private static Component global;

  @BeforeClass
  public static void connect() throws Exception {
    standIn = new StandIn("stubs/dma8plus-parameters.txt");
    final DMA8PlusDevice device = standIn.connect();
    onEdt(() -> ui = (DMA8PlusDeviceUI) device.getDeviceUI());
    // The tab at index 6 of the first tabbed pane found depth first under the main panel; the
    // surround delay, CP type and screen distance tests all search inside it.
    global = all(ui.getMainPanel(), JTabbedPane.class).get(0).getComponentAt(6);
  }

  @AfterClass
  public static void stop() {
    standIn.stop();
  }

  /**
   * Selects the unit button, types the two distances into the first two text fields of the first
   * SurroundDelayPanel, and presses Calculate. It then returns the surround_delay value printed
   * afterwards. Clearing the log first keeps an earlier calculation's line from being returned.
   */
  private static String calculate(final String units, final String screenDistance,
      final String speakerDistance) throws Exception {
    final SurroundDelayPanel delay = all(global, SurroundDelayPanel.class).get(0);
    final List<ParameterTextField> distances = all(delay, ParameterTextField.class);
    standIn.clearPrinted();
    onEdt(() -> {
      button(delay, units).doClick();
      distances.get(0).setText(screenDistance);
      distances.get(1).setText(speakerDistance);
      button(delay, "Calculate").doClick();
    });
    return standIn.awaitPrinted("dma8plus.sys.surround_delay");
  }

  @Test
  public void surroundDelayInMetersAndClampedAtBothEnds() throws Exception {
    // 30 m to the screen and 10 m to the speaker give 44. 300 ft against 0 stops at 150, and a
    // speaker farther away than the screen gives 0: these are the two clamped ends.
    assertEquals("44", calculate("meters", "30", "10"));
    assertEquals("150", calculate("feet", "300", "0"));
    assertEquals("0", calculate("feet", "10", "100"));
  }

  @Test
  public void pcmRoutingMarksDuplicatesDiscardsAndRefusesAnInvalidValue() throws Exception {
    final PCMInputRoutingPanel routing = all(ui.getMainPanel(), PCMInputRoutingPanel.class).get(0);
    final List<JComboBox> combos = all(routing, JComboBox.class);
    final AbstractButton apply = button(routing, "Apply changes");
    final AbstractButton discard = button(routing, "Discard changes");
    standIn.change("dma8plus.sys.pcm_route", "R L C Sw Ls Rs 7 8");
    // Waits for the reported route to reach the first combo, so the duplicate made next is judged
    // against the device's route.
    await(() -> combos.get(0).getSelectedItem().equals(1));
    onEdt(() -> combos.get(1).setSelectedItem(1));
    // Checked straight after onEdt, so the panel must update its buttons while handling the
    // selection itself.
    assertFalse(apply.isEnabled());
    assertTrue(discard.isEnabled());
    // label throws when the warning is missing, so this lookup is the assertion.
    label(routing, EncoderBundle.getLabel("InputRoutingPanel_duplicateWarning"));
    // The duplicated pair shares one border object, and an untouched combo keeps another.
    assertSame(combos.get(0).getBorder(), combos.get(1).getBorder());
    assertNotSame(combos.get(0).getBorder(), combos.get(2).getBorder());
    onEdt(() -> discard.doClick());
    assertEquals(0, combos.get(1).getSelectedItem());
    assertFalse(apply.isEnabled());
    assertFalse(discard.isEnabled());
    // A route of only three entries disables the panel and its combos. The full route after it
    // enables them again and shows the swapped last pair, with 7 in combo 6.
    standIn.change("dma8plus.sys.pcm_route", "L R C");
    await(() -> !routing.isEnabled() && !combos.get(0).isEnabled());
    standIn.change("dma8plus.sys.pcm_route", "L R C Sw Ls Rs 8 7");
    await(() -> routing.isEnabled() && combos.get(6).getSelectedItem().equals(7));
  }

  @Test
  public void cpTypeSetsThePinsAndCp650DisablesTheSurroundDelay() throws Exception {
    final List<ParameterComboBox> combos = all(global, ParameterComboBox.class);
    final AbstractButton calculate = button(global, "Calculate");
    final JLabel warning = label(global, EncoderBundle.getLabel("DelayPanel_CP650WarningText"));
    standIn.clearPrinted();
    // CP650 writes 6 and 4 to the film and digital auto-line pins, disables Calculate and shows
    // the warning. Custom then writes -1 to both.
    onEdt(() -> combos.get(0).setSelectedItem("CP650"));
    assertFalse(calculate.isEnabled());
    assertTrue(warning.isVisible());
    assertEquals("6", standIn.awaitPrinted("dma8plus.sys.auto_line_film"));
    assertEquals("4", standIn.awaitPrinted("dma8plus.sys.auto_line_digital"));
    standIn.clearPrinted();
    onEdt(() -> combos.get(0).setSelectedItem("Custom"));
    assertTrue(calculate.isEnabled());
    assertFalse(warning.isVisible());
    assertEquals("-1", standIn.awaitPrinted("dma8plus.sys.auto_line_film"));
    assertEquals("-1", standIn.awaitPrinted("dma8plus.sys.auto_line_digital"));
    // A CP type the device reports leaves the pins alone.
    standIn.clearPrinted();
    // The process prints a device-side cp_type change itself. Once the 50 Hz write is printed, the
    // log must hold exactly these two lines, so the UI wrote no pins in answer to CP45.
    standIn.change("dma8plus.sys.cp_type", "CP45");
    await(() -> "CP45".equals(combos.get(0).getSelectedItem()));
    onEdt(() -> button(global, "50 Hz").doClick());
    standIn.awaitPrinted("dma8plus.sys.subwoofer_filter");
    assertEquals(Arrays.asList("dma8plus.sys.cp_type CP45", "dma8plus.sys.subwoofer_filter 50"),
        standIn.printed());
    assertEquals("Unassigned", combos.get(1).getSelectedItem());
  }

  @Test
  public void refusedWritesLeaveTheWidgetOnTheDeviceValue() throws Exception {
    final ParameterTextField screen = all(global, ParameterTextField.class).get(0);
    standIn.change("dma8plus.sys.screen_distance", "70");
    await(() -> screen.getText().equals("70"));
    onEdt(() -> {
      screen.setText("999");
      // Posting the action sends 999. The field returns to the device's 70 once the write is
      // refused.
      screen.postActionEvent();
    });
    await(() -> screen.getText().equals("70"));
    onEdt(() -> {
      screen.setText("abc");
      screen.postActionEvent();
    });
    // Asserted without waiting, so the non-number is put back while the action event is handled.
    assertEquals("70", screen.getText());

    JLabel stateLabel = label(ui.getExpertPanel(), "dma8plus.state.channel_mode");
    List<Component> row = new ArrayList<Component>(
        Arrays.asList(stateLabel.getParent().getComponents()));
    // The state id's label and its text field sit next to each other in one row. The process
    // refuses client writes to ids holding ".state." as read-only.
    final ParameterTextField state =
        (ParameterTextField) row.get(row.indexOf(stateLabel) + 1);
    final String deviceValue = state.getText();
    onEdt(() -> {
      state.setText("2_0");
      state.postActionEvent();
    });
    await(() -> state.getText().equals(deviceValue));
  }

  @Test
  public void meterStringsOfWrongLengthOrWithANonNumberKeepTheBars() throws Exception {
    final JPanel monitor = ui.getMonitorPanel();
    // "01" and "02" are read as 1 and 2.
    standIn.change("dma8plus.state.meters", "10 20 30 40 50 60 01 02");
    await(() -> meterLevels(monitor).equals(Arrays.asList(10, 20, 30, 40, 50, 60, 1, 2)));
    standIn.change("dma8plus.state.meters", "11 xx 33 44 55 66 77 88");
    // With "xx" in second place, only the first bar takes its new 11. Every bar from the bad value
    // on keeps its earlier level.
    await(() -> meterLevels(monitor).equals(Arrays.asList(11, 20, 30, 40, 50, 60, 1, 2)));
    standIn.change("dma8plus.state.meters", "12 22 32");
    // A change sent after the three-value string. Its "n/a" label shows the later change was
    // handled, so the bars are then checked still at their earlier levels.
    standIn.change("dma8plus.state.sample_rate_a", "n_a");
    await(() -> label(monitor, "n/a") != null);
    assertEquals(Arrays.asList(11, 20, 30, 40, 50, 60, 1, 2), meterLevels(monitor));
  }
}
