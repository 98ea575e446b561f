/*
 * Turns position, span, fill, anchor and weights given as plain arguments into GridBagConstraints
 * and adds the component with them. The shorter constrain passes zero insets to the longer one,
 * and layoutFieldPanel uses the longer one to build two-column forms of labels and fields.
 */
package com.zalsalin.cinemasetup;

import com.zalsalin.cinemasetup.app.CinemaFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Places components in containers that use GridBagLayout.
 */
public class GridBagUtilities {

  public static void constrain(Component component, Container container, int x, int y,
      int width, int height, int fill, int anchor, double weightx, double weighty) {
    constrain(component, container, x, y, width, height, fill, anchor, weightx, weighty,
        new Insets(0, 0, 0, 0));
  }

  public static void constrain(Component component, Container container, int x, int y,
      int width, int height, int fill, int anchor, double weightx, double weighty, Insets insets) {
    // GridBagConstraints takes the weights before anchor and fill, the reverse of this method's
    // parameter order; both internal pads are 0.
    container.add(component, new GridBagConstraints(x, y, width, height, weightx, weighty, anchor,
        fill, insets, 0, 0));
  }

  /**
   * Puts label i in column 0 and field i beside it in column 1, on row i; the fields take the
   * extra width.
   */
  public static void layoutFieldPanel(JPanel panel, List<JComponent> labels,
      List<JComponent> fields) {
    // Rows follow the label list, so fields needs at least as many entries or get(i) throws
    // IndexOutOfBoundsException; any extra fields are never added.
    for (int i = 0; i < labels.size(); i++) {
      constrain(labels.get(i), panel, 0, i, 1, 1, GridBagConstraints.NONE,
          GridBagConstraints.WEST, 0.0, 0.0, CinemaFrame.STANDARD_GRID_INSETS);
      constrain(fields.get(i), panel, 1, i, 1, 1, GridBagConstraints.HORIZONTAL,
          GridBagConstraints.WEST, 1.0, 0.0, CinemaFrame.STANDARD_GRID_INSETS);
    }
  }
}
