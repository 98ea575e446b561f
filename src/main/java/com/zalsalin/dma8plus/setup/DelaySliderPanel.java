/*
 * Stacks a bold label over a horizontal slider, both bound to the same delay parameter, with the
 * label showing the value followed by " ms". setDelay moves the slider from any thread, and
 * setEnabled turns both parts on or off together.
 */
package com.zalsalin.dma8plus.setup;

import com.zalsalin.cinemasetup.parameter.ParameterIntSlider;
import com.zalsalin.cinemasetup.parameter.ParameterLabel;
import com.zalsalin.parameter.ParameterSet;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

class DelaySliderPanel extends JPanel {

  private ParameterLabel m_delayValue;
  private ParameterIntSlider m_delaySlider;

  DelaySliderPanel(ParameterSet paramSet, String paramId) {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    Border emptyBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    setBorder(emptyBorder);

    m_delayValue = new ParameterLabel(paramSet, paramId);
    m_delayValue.setSuffix(" ms");
    Font boldFont = m_delayValue.getFont().deriveFont(Font.BOLD);
    m_delayValue.setFont(boldFont);
    add(m_delayValue);

    m_delaySlider = new ParameterIntSlider(paramSet, paramId, JSlider.HORIZONTAL);
    // Labels are drawn at the major ticks, which are 50 apart, with minor ticks every 10.
    m_delaySlider.setMajorTickSpacing(50);
    m_delaySlider.setMinorTickSpacing(10);
    m_delaySlider.setPaintTicks(true);
    m_delaySlider.setPaintLabels(true);
    add(m_delaySlider);
  }

  /**
   * The change is queued on the event dispatch thread, so the slider moves after this returns, not
   * during the call.
   */
  void setDelay(final int value) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        m_delaySlider.setValue(value);
      }
    });
  }

  @Override
  public void setEnabled(boolean enabled) {
    // super.setEnabled alone would leave the slider and label in their old state.
    super.setEnabled(enabled);
    m_delaySlider.setEnabled(enabled);
    m_delayValue.setEnabled(enabled);
  }
}
