/*
 * Lets the user route eight AES input channels to output channels and writes the result to the
 * routing parameter as a space-separated string of short channel codes. The parameter's current
 * value is loaded into eight combo boxes at construction and again on each change, through
 * parameterValueChanged and discardUserChanges. User edits, including the preset buttons, go
 * through selectionChanged, which rebuilds the string, flags duplicates and sets the apply,
 * discard and message state through setCommitState. Apply sends the string asynchronously through
 * the modify queue. While code fills several combos, the ignoreSelectionChanges flag suppresses
 * per-combo events so validation runs once on the finished selection.
 */
package com.zalsalin.dma8plus.setup;

import com.zalsalin.cinemasetup.GridBagUtilities;
import com.zalsalin.cinemasetup.parameter.ParameterModifyQueue;
import com.zalsalin.dma8plus.setup.resource.EncoderBundle;
import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.IdInfoValue;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueFactory;
import com.zalsalin.parameter.exception.ParameterException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PCMInputRoutingPanel extends JPanel
{
    private static final Log log = LogFactory.getLog(PCMInputRoutingPanel.class);
    /**
     * Shown when two combos pick the same channel; APPLY_MESSAGE is shown instead when a valid
     * selection differs from the parameter.
     */
    private static final String ERROR_MESSAGE = EncoderBundle.getLabel("InputRoutingPanel_duplicateWarning");
    private static final String APPLY_MESSAGE = EncoderBundle.getLabel("InputRoutingPanel_applyMessageLabel");

    /**
     * Each row is one channel: column 0 is the name shown in the combos and column 1 is the code
     * used in the parameter string. The row index is the Integer item held by every combo, so row
     * order defines both the display order and the code lookup.
     */
    private static final String[][] CHANNEL_STRINGS = {
            {"Left", "L"},
            {"Right", "R"},
            {"Center", "C"},
            {"Subwoofer", "Sw"},
            {"Left Surround", "Ls"},
            {"Right Surround", "Rs"},
            {"Left Extra", "7"},
            {"Right Extra", "8"}
    };

    /**
     * Reverse lookup from a parameter code such as "Sw" to its row index, 3, filled by the static
     * block below.
     */
    private static final Map<String, Integer> CHANNEL_STRING_TO_INDEX = new HashMap<String, Integer>();

    /**
     * Preset routings for the side buttons: element i of each array is the CHANNEL_STRINGS row
     * selected in combo i. The name lists the pairs as they fall on the Ch 1|2, Ch 3|4 and Ch 5|6
     * labels; for example, the second preset puts Left and Center on channels 1 and 2, giving the
     * value "L C R Ls Rs Sw 7 8".
     */
    private static final ChannelAssignment[] DEFAULT_CHANNEL_CONFIGS = {
            new ChannelAssignment("L/R  C/Sw  Ls/Rs", new int[] {0, 1, 2, 3, 4, 5, 6, 7}),
            new ChannelAssignment("L/C  R/Ls  Rs/Sw", new int[] {0, 2, 1, 4, 5, 3, 6, 7}),
            new ChannelAssignment("L/Ls  C/Rs  R/Sw", new int[] {0, 4, 2, 5, 1, 3, 6, 7})

    };

    /**
     * Pairs a button label with a routing array; restoreDefaults reads one entry per combo.
     */
    private static class ChannelAssignment
    {
        private String name;
        private int[] assignment;

        public ChannelAssignment(String name, int[] assignment)
        {
            this.name = name;
            this.assignment = assignment;
        }

        public String getName()
        {
            return name;
        }

        public int[] getAssignment()
        {
            return assignment;
        }
    }

    static
    {
        // to easily map parameter values to combo index selections.
        for (int i = 0; i < CHANNEL_STRINGS.length; i++)
        {
            CHANNEL_STRING_TO_INDEX.put(CHANNEL_STRINGS[i][1], i);
        }
    }

    /**
     * Stays null when the lookup in the constructor fails; applyUserChanges then sends nothing.
     */
    private Parameter routingParam;
    /**
     * Code string built from the combos, or null while any two combos hold the same channel.
     */
    private String currentSelectionValue;
    /**
     * Trimmed parameter string last received; discardUserChanges parses it back into the combos,
     * and selectionChanged compares against it to decide whether anything is modified.
     */
    private String currentParamValue;
    private Border errorBorder = BorderFactory.createLineBorder(Color.RED, 2);
    /**
     * The combos' own border, captured from the first combo before any error border is set, so
     * selectionChanged can restore it.
     */
    private Border normalBorder;
    /**
     * While true, combo action events are ignored, so a half-filled routing is neither validated
     * nor flagged as duplicate.
     */
    private boolean ignoreSelectionChanges;
    private JButton[] defaultButtons;
    private JButton applyButton;
    private JButton discardButton;
    private JLabel messageLabel;

    /**
     * One combo per input channel; combo i routes AES input channel i + 1.
     */
    private JComboBox[] channelCombos = new JComboBox[CHANNEL_STRINGS.length];

    public PCMInputRoutingPanel(ParameterSet paramSet)
    {
        super(new GridBagLayout());

        Insets insets = new Insets(2, 6, 2, 0);
        Vector<Integer> channelIndices = new Vector<Integer>();

        // we will add the channelIndices to each combo box and set a cell
        // renderer to display the strings. The displayed strings are tied to
        // the parameter string values.
        for (int i = 0; i < CHANNEL_STRINGS.length; i++)
        {
            channelIndices.add(i);
        }

        JLabel inputHeading = new JLabel("<html><u>AES Input</u></html>");
        JLabel assignmentHeading = new JLabel("<html><u>Assigned To</u></html>");

        Insets headingInsets = new Insets(0, 0, 5, 0);
        GridBagUtilities.constrain(inputHeading, this, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.0, 0.0, headingInsets);
        GridBagUtilities.constrain(assignmentHeading, this, 1, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.0, 0.0, headingInsets);

        // add a combo for each selectable channel
        for (int i = 0; i < CHANNEL_STRINGS.length; i++)
        {
            JComboBox comboBox = channelCombos[i] = new JComboBox(channelIndices);
            comboBox.setRenderer(new ChannelItemRenderer());
            comboBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Set while code fills the combos, so only direct user changes and the
                    // explicit call after a bulk fill run validation.
                    if (ignoreSelectionChanges)
                    {
                        return;
                    }
                    selectionChanged();
                }
            });

            int rowIndex = i + 1;

            // Channels come in pairs: at even i, one label spanning two rows covers combos i and i
            // + 1; for example, i = 2 gives rows 3 and 4 labelled Ch 3 | Ch 4.
            if (i % 2 == 0)
            {
                JLabel chLabel = new JLabel("<HTML><center>Ch " + (i + 1) + "<br>|<br>Ch " + (i + 2) + "</center></HTML>");
                GridBagUtilities.constrain(chLabel, this, 0, rowIndex, 1, 2, GridBagConstraints.VERTICAL, GridBagConstraints.NORTHWEST, 0.0, 0.0, insets);
            }

            if (i == CHANNEL_STRINGS.length - 1)
            {
                // last one, add some bottom space
                insets.bottom = 10;
            }

            Dimension comboPrefSize = comboBox.getPreferredSize();
            comboPrefSize.width += 15; // widen the combo a little
            comboBox.setPreferredSize(comboPrefSize);
            GridBagUtilities.constrain(comboBox, this, 1, rowIndex, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0, insets);
        }

        normalBorder = channelCombos[0].getBorder();

        JPanel sidePanel = new JPanel(new GridBagLayout());

        // add the common input configurations along with a clear/discard
        // option, display encompassing label, and a disabled `apply changes`
        // button.

        defaultButtons = new JButton[DEFAULT_CHANNEL_CONFIGS.length];

        for (int i = 0; i < DEFAULT_CHANNEL_CONFIGS.length; i++)
        {
            ChannelAssignment channelAssignment = DEFAULT_CHANNEL_CONFIGS[i];

            defaultButtons[i] = new JButton(channelAssignment.getName());

            // Copied into a final local because the anonymous listener cannot capture the changing
            // loop variable.
            final int defaultIndex = i;

            defaultButtons[i].addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    restoreDefaults(defaultIndex);
                }
            });
        }

        applyButton = new JButton("Apply changes");
        applyButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                applyUserChanges();
            }
        });
        // Stays disabled until selectionChanged finds a valid selection that differs from the
        // parameter.
        applyButton.setEnabled(false);

        discardButton = new JButton("Discard changes");
        discardButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                discardUserChanges();
            }
        });

        messageLabel = new JLabel();
        messageLabel.setVerticalAlignment(SwingConstants.TOP);
        messageLabel.setHorizontalAlignment(SwingConstants.LEFT);
        // A zero preferred size keeps long message text from widening the side panel; the BOTH
        // fill and weighty 1.0 below give the label the leftover space instead.
        messageLabel.setPreferredSize(new Dimension(0, 0));

        int rowIndex = 0;
        Insets buttonInsets = new Insets(2, 10, 2, 5);

        for (JButton defaultButton : defaultButtons)
        {
            GridBagUtilities.constrain(defaultButton, sidePanel, 0, rowIndex++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0.0, 0.0, buttonInsets);
        }

        GridBagUtilities.constrain(new JSeparator(SwingConstants.HORIZONTAL), sidePanel, 0, rowIndex++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0.0, 0.0, new Insets(5, 10, 5, 5));
        GridBagUtilities.constrain(discardButton, sidePanel, 0, rowIndex++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0.0, 0.0, buttonInsets);
        GridBagUtilities.constrain(applyButton, sidePanel, 0, rowIndex++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0.0, 0.0, buttonInsets);
        GridBagUtilities.constrain(messageLabel, sidePanel, 0, rowIndex, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHEAST, 0.0, 1.0, new Insets(10, 10, 2, 5));

        // The side panel sits in column 2, starting below the headings and spanning all eight
        // combo rows.
        GridBagUtilities.constrain(sidePanel, this, 2, 1, 1, CHANNEL_STRINGS.length, GridBagConstraints.VERTICAL, GridBagConstraints.NORTHWEST, 0.0, 0.0);

        // grab the parameter and setup a listener
        try
        {
            routingParam = paramSet.getSingleParameter(new Id("dma8plus.sys.pcm_route"));

            // Registers the listener and reads the current value in one call, so the initial value
            // is loaded below and later changes arrive through the listener.
            IdInfoValue initValue = routingParam.addPropertyChangeListenerAndGet(new PropertyChangeListener()
            {
                public void propertyChange(final PropertyChangeEvent evt)
                {
                    // Hands the update to the Swing event thread, since parameterValueChanged
                    // changes combo selections and buttons.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            parameterValueChanged((Value)evt.getNewValue());
                        }
                    });
                }
            });

            parameterValueChanged(initValue.getInfoValue().getValue());
        }
        catch (ParameterException e)
        {
            // the panel can't function without a valid pcm_route parameter
            log.error("Unable to get parameter", e);
            // Shows the first preset, then disables every control so nothing can be applied.
            restoreDefaults(0);
            setEnabled(false);
        }
    }

    /**
     * Combo items are Integer row indices; this swaps each one for the channel's long name before
     * standard rendering, so the model keeps indices while the user sees names.
     */
    private class ChannelItemRenderer extends BasicComboBoxRenderer
    {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            int destChannelIndex = (Integer)value;
            value = CHANNEL_STRINGS[destChannelIndex][0];
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }

    /**
     * Derives button and message state from two flags: modified means the selection differs from
     * the parameter, and valid means it has no duplicates. Neither button is enabled while the
     * panel itself is disabled. For example, modified and invalid enables only discard and shows
     * ERROR_MESSAGE, while unmodified clears the message and disables apply.
     */
    private void setCommitState(boolean modified, boolean valid)
    {
        discardButton.setEnabled(modified && isEnabled());

        if(!modified)
        {
            messageLabel.setText(null);
            applyButton.setEnabled(false);
        }
        else
        {
            applyButton.setEnabled(valid && isEnabled());

            if (!valid)
            {
                messageLabel.setText(ERROR_MESSAGE);
            }
            else
            {
                messageLabel.setText(APPLY_MESSAGE);
            }
        }
    }

    /**
     * Fills the combos from preset defaultIndex. The finally resets the flag even if a preset is
     * too short, so later user edits are not silently ignored.
     */
    private void restoreDefaults(int defaultIndex)
    {
        // Each setSelectedIndex fires an action event; suppressing them avoids flagging duplicates
        // that exist only partway through the fill, and the single selectionChanged call
        // afterwards validates the finished routing.
        ignoreSelectionChanges = true;

        try
        {
            for (int i = 0; i < channelCombos.length; i++)
            {
                channelCombos[i].setSelectedIndex(DEFAULT_CHANNEL_CONFIGS[defaultIndex].getAssignment()[i]);
            }
        }
        finally
        {
            ignoreSelectionChanges = false;
        }

        selectionChanged();
    }

    /**
     * Reloads the combos from currentParamValue, dropping user edits. Any rejected value returns
     * early with error still true, and the finally block then disables the panel. A valid value
     * such as "L R C Sw Ls Rs 7 8" selects rows 0 to 7 in order.
     */
    private void discardUserChanges()
    {
        boolean error = true;
        ignoreSelectionChanges = true;

        try
        {
            if (currentParamValue.length() > 32)
            {
                // 32 character limit
                log.error("Invalid routing value: " + currentParamValue);
                return;
            }

            // The limit caps the result at eight pieces, so extra tokens stay joined in the last
            // piece and fail the map lookup below, while fewer tokens fail the length check.
            String[] destChannels = currentParamValue.split(" ", channelCombos.length);

            if (destChannels.length != channelCombos.length)
            {
                log.error("Invalid routing value: " + currentParamValue);
                return;
            }

            // validate each channel string of the value while updating the
            // combos; duplicates are flagged afterwards by selectionChanged().
            for (int i = 0; i < channelCombos.length; i++)
            {
                JComboBox combo = channelCombos[i];
                Integer channelIndex = CHANNEL_STRING_TO_INDEX.get(destChannels[i]);
                if (channelIndex == null)
                {
                    log.error("Invalid routing value: " + currentParamValue);
                    return;
                }
                // Matches by Integer equality against the combo's index items.
                combo.setSelectedItem(channelIndex);
            }

            error = false;
        }
        finally
        {
            ignoreSelectionChanges = false;
            // Runs even after an early return, so borders and currentSelectionValue reflect
            // whatever the combos now show.
            selectionChanged();

            // setEnabled turns on apply and discard unconditionally, so setCommitState must come
            // after it to leave both disabled; with the panel disabled it keeps them off as well.
            setEnabled(!error);
            setCommitState(false, false);
        }
    }

    /**
     * Queues the built string for the parameter without waiting and clears the commit state at
     * once; a later parameter change reloads the combos through the listener.
     */
    private void applyUserChanges()
    {
        if (currentSelectionValue != null && routingParam != null)
        {
            ParameterModifyQueue.getInstance().setValueAsync(routingParam, ValueFactory.getValue(currentSelectionValue));
        }

        setCommitState(false, false);
    }

    /**
     * Enables or disables every control together and hides the message label when disabled.
     * Callers that need the commit buttons restricted call setCommitState afterwards, as
     * discardUserChanges does.
     */
    public void setEnabled(boolean enabled)
    {
        for (JButton defaultButton : defaultButtons)
        {
            defaultButton.setEnabled(enabled);
        }

        applyButton.setEnabled(enabled);
        discardButton.setEnabled(enabled);

        for (JComboBox combo : channelCombos)
        {
            combo.setEnabled(enabled);
        }

        messageLabel.setVisible(enabled);

        super.setEnabled(enabled);
    }

    private void parameterValueChanged(Value value)
    {
        // Trimmed so the stored form matches the trimmed string that selectionChanged builds,
        // allowing a direct equals comparison.
        currentParamValue = value.stringValue().trim();

        // undo any current changes and update the gui
        discardUserChanges();
    }

    /**
     * Checks each combo against every other one, so both combos in a clash get the red border.
     * Codes are appended only until the first clash, because the string is discarded anyway. For
     * example, combos 0 and 3 both on Left give a null currentSelectionValue, a disabled apply
     * button and ERROR_MESSAGE shown.
     */
    private void selectionChanged()
    {
        StringBuffer valueBuffer = new StringBuffer();
        boolean dupe = false;

        // first get the selected mapping and check for duplicates
        for (JComboBox combo : channelCombos)
        {
            int selection = (Integer)combo.getSelectedItem();

            boolean comboDupe = false;

            for (JComboBox otherCombo : channelCombos)
            {
                if (otherCombo != combo)
                {
                    int otherSelection = (Integer)otherCombo.getSelectedItem();
                    if (selection == otherSelection)
                    {
                        comboDupe = true;
                        dupe = true;
                        break;
                    }
                }
            }

            if (!dupe)
            {
                // we don't have any duplicates yet, it's in our best interest
                // to continue building up the value string.
                valueBuffer.append(' ');
                valueBuffer.append(CHANNEL_STRINGS[selection][1]);
            }

            // make sure we color the combo that had a problem.
            combo.setBorder(comboDupe ? errorBorder : normalBorder);
        }

        if(dupe)
        {
            currentSelectionValue = null;
            setCommitState(true, false);
        }
        else
        {
            currentSelectionValue = valueBuffer.toString().trim();
            // A null parameter value counts as modified, so a valid selection can still be
            // applied.
            setCommitState(currentParamValue == null || !currentSelectionValue.equals(currentParamValue), true);
        }
    }
}
