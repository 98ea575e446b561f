/*
 * Checks that a connected DMA8PlusDevice saves its settings and loads them back through StandIn. A
 * saved Properties file holds the device's dma8plus.sys values, and reading it back writes them to
 * the device, whose report puts the bound field back. A load with a non-integer value returns
 * false and sends nothing, ids the device lacks are skipped, and an unconnected device refuses
 * both calls.
 */
package com.zalsalin.dma8plus.setup;

import static com.zalsalin.dma8plus.setup.SetupJobsTest.field;
import static com.zalsalin.dma8plus.setup.StandIn.await;
import static com.zalsalin.dma8plus.setup.StandIn.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalsalin.cinemasetup.parameter.ParameterTextField;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Saving and loading a device's settings.
 */
public class SettingsFileTest {
  private static final String THEATER_NAME = "dma8plus.sys.theater_name";
  private static StandIn standIn;
  private static DMA8PlusDevice device;
  private static DMA8PlusDeviceUI ui;

  @BeforeClass
  public static void connect() throws Exception {
    standIn = new StandIn("stubs/dma8plus-parameters.txt");
    device = standIn.connect();
    onEdt(() -> ui = (DMA8PlusDeviceUI) device.getDeviceUI());
  }

  @AfterClass
  public static void stop() {
    standIn.stop();
  }

  private static InputStream text(String settings) {
    // ISO-8859-1 matches the encoding that Properties.load(InputStream) reads.
    return new ByteArrayInputStream(settings.getBytes(StandardCharsets.ISO_8859_1));
  }

  @Test
  public void savedSettingsLoadBackIntoTheDeviceAndTheWindow() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // writeSettings reports success as a boolean, so the test asserts it instead of expecting an
    // exception.
    assertTrue(device.writeSettings(out));
    Properties saved = new Properties();
    saved.load(new ByteArrayInputStream(out.toByteArray()));
    assertEquals("Grand Cinema", saved.getProperty(THEATER_NAME));
    assertEquals("L R C Sw Ls Rs 7 8", saved.getProperty("dma8plus.sys.pcm_route"));
    // Every saved key must be a sys id, so no dma8plus.state readings are saved.
    for (String id : saved.stringPropertyNames()) {
      assertTrue(id, id.startsWith("dma8plus.sys."));
    }

    // Finding the field by its text also checks that the window showed the saved name before the
    // change.
    final ParameterTextField theater = field(ui.getMainPanel(), "Grand Cinema");
    standIn.change(THEATER_NAME, "Changed");
    await(() -> theater.getText().equals("Changed"));
    standIn.clearPrinted();
    // Loading the saved bytes must write the old name to the device; the field goes back to it
    // only after the device reports it.
    assertTrue(device.readSettings(new ByteArrayInputStream(out.toByteArray())));
    assertEquals("Grand Cinema", standIn.awaitPrinted(THEATER_NAME));
    await(() -> theater.getText().equals("Grand Cinema"));
  }

  @Test
  public void loadRefusesAWrongTypeAndSkipsIdsTheDeviceLacks() throws Exception {
    standIn.clearPrinted();
    assertFalse(device.readSettings(
        text("dma8plus.sys.theater_name=x\ndma8plus.sys.surround_delay=abc\n")));
    assertTrue(device.readSettings(
        text("dma8plus.sys.no_such_id=1\ndma8plus.sys.surround_delay=33\n")));
    assertEquals("33", standIn.awaitPrinted("dma8plus.sys.surround_delay"));
    // Exactly one write since the clear: the refused load sent nothing, not even its valid
    // theater_name, and the unknown id was skipped.
    assertEquals(1, standIn.printed().size());

    // A device that never connected returns false from both writeSettings and readSettings.
    DMA8PlusDevice unconnected = new DMA8PlusDevice();
    assertFalse(unconnected.writeSettings(new ByteArrayOutputStream()));
    assertFalse(unconnected.readSettings(text("dma8plus.sys.surround_delay=33\n")));
  }
}
