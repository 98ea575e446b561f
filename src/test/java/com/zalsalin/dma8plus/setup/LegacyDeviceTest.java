/*
 * Runs the device UI once per class against a StandIn loaded from legacy-parameters.txt and checks
 * how the panels adapt to that parameter list. Widgets are clicked inside onEdt, and the test then
 * waits for the value StandIn prints for each expected id. Clearing the printed writes before each
 * action means only that action's writes can satisfy the waits. It covers the unsuffixed ids the
 * input tab falls back to, the single decode column and the expert panel's split of ids.
 */
package com.zalsalin.dma8plus.setup;

import static com.zalsalin.dma8plus.setup.SetupJobsTest.decodePanels;
import static com.zalsalin.dma8plus.setup.StandIn.all;
import static com.zalsalin.dma8plus.setup.StandIn.await;
import static com.zalsalin.dma8plus.setup.StandIn.button;
import static com.zalsalin.dma8plus.setup.StandIn.label;
import static com.zalsalin.dma8plus.setup.StandIn.onEdt;
import static com.zalsalin.dma8plus.setup.StandIn.titled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalsalin.cinemasetup.parameter.ParameterTextField;

import java.awt.Component;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The panels against an older device: the fall-back to unsuffixed ids, the legacy mute and silent
 * switch panels, one "All Inputs" column, and the expert panel's ids that no panel shows.
 */
public class LegacyDeviceTest {
  private static StandIn standIn;
  private static DMA8PlusDevice device;
  private static DMA8PlusDeviceUI ui;

  @BeforeClass
  public static void connect() throws Exception {
    standIn = new StandIn("src/test/resources/legacy-parameters.txt");
    device = standIn.connect();
    // getDeviceUI builds Swing components, so it is run through onEdt and the result is kept for
    // every test.
    onEdt(() -> ui = (DMA8PlusDeviceUI) device.getDeviceUI());
  }

  @AfterClass
  public static void stop() {
    // Runs once after all tests, matching the single connect in connect().
    standIn.stop();
  }

  @Test
  public void inputPanelFallsBackToUnsuffixedIdsAndLegacyPanels() throws Exception {
    // Tab index 2 is taken as the first input's tab.
    final Component input1 = all(ui.getMainPanel(), JTabbedPane.class).get(0).getComponentAt(2);
    // There is no Processing Mode group here; the Mute and Silent Switch groups clicked below are
    // used instead.
    assertTrue(titled(input1, "Processing Mode").isEmpty());
    // The second 2Ch Decode Mode group is the Dolby E one, and all its buttons must be disabled,
    // because its id has no unsuffixed fall-back (see the expert panel test).
    final JComponent dolbyE = titled(input1, "2Ch Decode Mode").get(1);
    for (AbstractButton button : all(dolbyE, AbstractButton.class)) {
      assertFalse(button.isEnabled());
    }
    // The PCM routing panel is disabled on this parameter list as well.
    assertFalse(all(input1, PCMInputRoutingPanel.class).get(0).isEnabled());
    standIn.clearPrinted();
    onEdt(() -> {
      button(titled(input1, "AES 1/2 Decode Mode").get(0), "Discrete L/R").doClick();
      button(titled(input1, "2Ch Decode Mode").get(0), "Pro Logic").doClick();
      button(titled(input1, "Mute").get(0), "Enable").doClick();
      button(titled(input1, "Silent Switch").get(0), "Enable").doClick();
    });
    // Each click is written under the unsuffixed id: for example, Discrete L/R in the AES 1/2
    // group sends lr_discrete to pcm_2_channel_decode_mode rather than to a numbered id.
    assertEquals("lr_discrete", standIn.awaitPrinted("dma8plus.sys.pcm_2_channel_decode_mode"));
    assertEquals("prologic",
        standIn.awaitPrinted("dma8plus.sys.dolby_digital_2_channel_decode_mode"));
    assertEquals("on", standIn.awaitPrinted("dma8plus.sys.pcm_mute_1"));
    assertEquals("on", standIn.awaitPrinted("dma8plus.sys.silent_switch_1"));
  }

  @Test
  public void decodePanelsShowOneColumnForAllInputs() throws Exception {
    InputControlGrid[] panels = decodePanels(standIn);
    final InputControlGrid decode = panels[0];
    final InputControlGrid dialnorm = panels[1];
    // label asserts that a label with this exact HTML text exists: one "All Inputs" column
    // replaces the per-input columns.
    label(decode, "<html><u>All Inputs</u></html>");
    // pl2_capable is 0: Auto, Pro Logic and Discrete L/R only
    assertEquals(3, all(decode, AbstractButton.class).size());
    assertEquals(0, all(decode, JLabel.class).stream()
        .filter(l -> "Pro Logic II".equals(l.getText())).count());
    standIn.clearPrinted();
    onEdt(() -> {
      // The buttons are in the order Auto, Pro Logic, Discrete L/R, so index 2 sends lr_discrete,
      // and index 1 of Enable, Disable sends off.
      all(decode, AbstractButton.class).get(2).doClick();
      all(dialnorm, AbstractButton.class).get(1).doClick();
    });
    assertEquals("lr_discrete",
        standIn.awaitPrinted("dma8plus.sys.dolby_digital_2_channel_decode_mode"));
    assertEquals("off", standIn.awaitPrinted("dma8plus.sys.dolby_digital_dialnorm"));
  }

  @Test
  public void expertPanelSetsApartTheIdsNoPanelShowsAndEditsThem() throws Exception {
    JComponent unshown = titled(ui.getExpertPanel(), "Parameters no panel shows").get(0);
    JComponent shown = titled(ui.getExpertPanel(), "Parameters the panels show").get(0);
    // The PCM decode mode id is listed as shown because the input tab uses it as a fall-back.
    label(shown, "dma8plus.sys.pcm_2_channel_decode_mode");
    // The Dolby E decode mode never falls back to its unsuffixed id.
    assertEquals(Arrays.asList("dma8plus.sys.dolby_e_2_channel_decode_mode",
        "dma8plus.sys.spare_text"), all(unshown, JLabel.class).stream().map(JLabel::getText)
        .collect(Collectors.toList()));
    // Index 1 is the second field of the unshown group, which matches the second label,
    // spare_text.
    final ParameterTextField spare = all(unshown, ParameterTextField.class).get(1);
    assertEquals("spare", spare.getText());
    // StandIn sends the text with a backslash-n escape, and the field must show a real line break;
    // ParameterTextField keeps newlines instead of filtering them.
    standIn.change("dma8plus.sys.spare_text", "two\\nlines");
    await(() -> spare.getText().equals("two\nlines"));
    standIn.clearPrinted();
    onEdt(() -> {
      // Unchanged, so nothing is sent.
      spare.postActionEvent();
      // commit writes only when the parsed text differs from the bound value, so only this second
      // post writes "used".
      spare.setText("used");
      spare.postActionEvent();
    });
    assertEquals("used", standIn.awaitPrinted("dma8plus.sys.spare_text"));
  }
}
