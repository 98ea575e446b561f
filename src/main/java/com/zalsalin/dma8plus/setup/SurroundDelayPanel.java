/*
 * Builds a panel where the user enters theater length and speaker width, picks feet or meters, and
 * presses a button that computes a surround delay in milliseconds. The two text fields, the unit
 * radio buttons and the delay slider are each bound to a parameter in the given ParameterSet, and
 * the unit labels follow the distance units parameter. The calculate handler reads both fields'
 * display values and the feet button state and passes them to calculateSurroundDelay. It then
 * queues the result as the new surround delay value through ParameterModifyQueue.
 */
package com.zalsalin.dma8plus.setup;

import com.zalsalin.cinemasetup.GridBagUtilities;
import com.zalsalin.cinemasetup.app.CinemaFrame;
import com.zalsalin.cinemasetup.parameter.ParameterButtonGroup;
import com.zalsalin.cinemasetup.parameter.ParameterLabel;
import com.zalsalin.cinemasetup.parameter.ParameterModifyQueue;
import com.zalsalin.cinemasetup.parameter.ParameterTextField;
import com.zalsalin.dma8plus.setup.resource.EncoderBundle;
import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.ValueFactory;
import com.zalsalin.parameter.exception.ParameterException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SurroundDelayPanel extends JPanel {
    private static final Log log = LogFactory.getLog(SurroundDelayPanel.class);

    /**
     * Bounds applied by calculateSurroundDelay, in whole milliseconds; a computed delay outside
     * them is clamped to the nearer bound.
     */
    private final static int MAX_SURROUND_DELAY = 150; // 0.150s
    private final static int MIN_SURROUND_DELAY = 0; // 0.000s
    /**
     * Set in the constructor; if a lookup throws, any field not yet assigned stays null and the
     * calculate button is disabled.
     */
    private Parameter m_distanceUnitsParam;
    private Parameter m_surroundDelayParam;
    private DelaySliderPanel surroundDelaySliderPanel;
    private ParameterTextField theaterLengthField;

    private ParameterTextField speakerWidthField;

    /**
     * Created at field initialization so the constructor's catch block can disable it before the
     * layout code runs.
     */
    private JButton calculateButton = new JButton(
            EncoderBundle.getLabel("DelayPanel_calculateButtonText"));

    private JRadioButton feetOption;
    private JRadioButton metersOption;

    public SurroundDelayPanel(ParameterSet params) {
        super(new GridBagLayout());
        try {
            // Must be resolved before createLengthUnitsLabel is called below, since each units
            // label is built from this parameter.
            m_distanceUnitsParam = params
                    .getSingleParameter(new Id("dma8plus.sys.distance_units"));
            m_surroundDelayParam = params
                    .getSingleParameter(new Id("dma8plus.sys.surround_delay"));

        } catch (ParameterException e) {
            log.error("parameter error", e);
            // Only calculation is stopped; the rest of the panel is still built.
            calculateButton.setEnabled(false);
        }

        setBorder(new TitledBorder(CinemaFrame.ETCHED_BORDER, "Surround Delay"));
        JLabel theaterLengthLabel = new JLabel(EncoderBundle.getLabel("DelayPanel_theaterLengthLabel"));
        // Bound to the screen distance parameter; its display value is the theater length used by
        // the calculation.
        theaterLengthField = new ParameterTextField(params,
                "dma8plus.sys.screen_distance");
        theaterLengthField.setColumns(3);
        ParameterLabel unitLabel1 = createLengthUnitsLabel();

        // Columns 0 to 2 hold label, field and unit label for rows 0 and 1, column 3 holds glue,
        // column 4 the unit buttons and calculate button, and row 3 the slider across all five
        // columns.
        GridBagUtilities.constrain(theaterLengthLabel, this, 0, 0, 1, 1,
                GridBagConstraints.NONE, GridBagConstraints.WEST, 0.1, 0.5,
                new Insets(0, 0, 5, 10)); // top left bottom right;
        GridBagUtilities.constrain(theaterLengthField, this, 1, 0, 1, 1,
                GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.5,
                new Insets(3, 3, 3, 3));
        GridBagUtilities.constrain(unitLabel1, this, 2, 0, 1, 1,
                GridBagConstraints.NONE, GridBagConstraints.WEST, 0.1, 0.5);

        JLabel speakerWidthLabel = new JLabel(EncoderBundle.getLabel("DelayPanel_speakerWidthLabel"));
        speakerWidthField = new ParameterTextField(params,
                "dma8plus.sys.speaker_distance");
        speakerWidthField.setColumns(3);
        ParameterLabel unitLabel2 = createLengthUnitsLabel();

        GridBagUtilities.constrain(speakerWidthLabel, this, 0, 1, 1, 1,
                GridBagConstraints.NONE, GridBagConstraints.WEST, 0.1, 0.5,
                new Insets(0, 0, 5, 10));

        GridBagUtilities.constrain(speakerWidthField, this, 1, 1, 1, 1,
                GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.5,
                new Insets(3, 3, 3, 3));
        GridBagUtilities.constrain(unitLabel2, this, 2, 1, 1, 1,
                GridBagConstraints.NONE, GridBagConstraints.WEST, 0.1, 0.5,
                new Insets(0, 0, 0, 0));

        // With weightx 1.0 against 0.1 elsewhere, the glue takes most of the surplus width,
        // pushing column 4 toward the right edge.
        GridBagUtilities.constrain(Box.createHorizontalGlue(), this, 3, 0, 1, 1,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1.0, 0.0);

        // Each radio button is mapped to a distance units value string, and the listener is
        // registered only after both buttons are added.
        ParameterButtonGroup unitsGroup = new ParameterButtonGroup(params,
                "dma8plus.sys.distance_units");
        feetOption = new JRadioButton();
        feetOption.setText(EncoderBundle.getLabel("DelayPanel_feetText"));
        unitsGroup.add(feetOption, "feet");
        metersOption = new JRadioButton();
        metersOption.setText(EncoderBundle.getLabel("DelayPanel_metersText"));
        unitsGroup.add(metersOption, "meters");
        unitsGroup.registerParameterListener();

        JPanel unitButtonsPanel = new JPanel();
        unitButtonsPanel.setLayout(new BoxLayout(unitButtonsPanel,
                BoxLayout.X_AXIS));
        unitButtonsPanel.add(feetOption);
        unitButtonsPanel.add(metersOption);

        GridBagUtilities.constrain(unitButtonsPanel, this, 4, 0, 1, 1,
                GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.1, 0.5);

        GridBagUtilities.constrain(calculateButton, this, 4, 1, 1, 1,
                GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.1, 0.5);
        // Bound to the same surround delay parameter that the calculate button writes to.
        surroundDelaySliderPanel = new DelaySliderPanel(params,
                "dma8plus.sys.surround_delay");
        GridBagUtilities.constrain(surroundDelaySliderPanel, this, 0, 3, 5, 1,
                GridBagConstraints.BOTH, GridBagConstraints.WEST, 0.1,
                0.5);

        calculateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // intValue drops any fractional part of the display values, and meters are assumed
                // whenever the feet button is not selected.
                int surroundDelay = calculateSurroundDelay(
                        theaterLengthField.getDisplayValue().intValue(),
                        speakerWidthField.getDisplayValue().intValue(),
                        feetOption.isSelected());
                // The new value is queued asynchronously rather than set directly on the
                // parameter.
                ParameterModifyQueue.getInstance().setValueAsync(
                        m_surroundDelayParam, ValueFactory.getValue(surroundDelay));
            }
        });

    }

    /**
     * Disabling a JPanel does not disable its children, so each control is switched explicitly.
     */
    @Override
    public void setEnabled(boolean enabled) {
        surroundDelaySliderPanel.setEnabled(enabled);
        theaterLengthField.setEnabled(enabled);
        speakerWidthField.setEnabled(enabled);
        calculateButton.setEnabled(enabled);
        feetOption.setEnabled(enabled);
        metersOption.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    /**
     * Called once per row because a Swing component can have only one parent; the label shows the
     * localized unit name matching the current distance units value.
     */
    private ParameterLabel createLengthUnitsLabel() {
        ParameterLabel unitLabel = new ParameterLabel(m_distanceUnitsParam);
        unitLabel.addValueDisplayMapping(ValueFactory.getValue("feet"), EncoderBundle.getLabel("DelayPanel_feetText"));
        unitLabel.addValueDisplayMapping(ValueFactory.getValue("meters"), EncoderBundle.getLabel("DelayPanel_metersText"));
        return unitLabel;
    }

    /**
     * Calculates the surround delay from the theater dimensions: <br>
     * ((2/3 * theaterLength) - (speakerWidth / 2)) / speedOfSound * 1000<br>
     * <br>
     * The speed of sound is 1130 feet per second when the dimensions are in
     * feet, and 344.424 meters per second otherwise. The result is in ms,
     * rounded to the nearest integer and clamped to the allowed range.
     *
     * @param theaterLength
     * @param speakerWidth
     * @param dimensionsInFeet
     * @return The delay in ms caused by the theater's dimensions.
     */
    private int calculateSurroundDelay(int theaterLength, int speakerWidth, boolean dimensionsInFeet) {
        // 1130 is used for feet, 344.424 for meters, so the quotient below is in seconds either
        // way.
        double speedOfSound;
        if (dimensionsInFeet) {
            speedOfSound = 1130;
        } else
            speedOfSound = 344.424;

        // Example in feet with length 60 and width 20: 40 minus 10 gives 30, divided by 1130 gives
        // 0.026549 s.
        double x = ((double) 2 / 3) * theaterLength;
        double y = speakerWidth;
        double surroundDelay = (x - (y / 2)) / speedOfSound;

        // Continuing the example: 26.549 ms, plus 0.5 gives 27.049, cast to 27; in meters, length
        // 30 and width 10 give 15 / 344.424, about 43.55 ms, which becomes 44.
        surroundDelay *= 1000;
        // Adding 0.5 before the cast rounds non-negative values to the nearest integer; negative
        // results truncate toward zero and are then raised to MIN_SURROUND_DELAY.
        int digitalSurroundDelay = (int) (surroundDelay + 0.5); // cast as int
        // after
        // rounding up

        // range test
        if (digitalSurroundDelay > MAX_SURROUND_DELAY)
            digitalSurroundDelay = MAX_SURROUND_DELAY;
        else if (digitalSurroundDelay < MIN_SURROUND_DELAY)
            digitalSurroundDelay = MIN_SURROUND_DELAY;
        // Example of clamping: feet, length 300, width 0 gives 200 / 1130, about 177 ms, returned
        // as 150.
        return digitalSurroundDelay;
    }
}
