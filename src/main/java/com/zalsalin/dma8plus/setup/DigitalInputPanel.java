/*
 * Builds the Swing settings panel for one digital input, with every control bound to a
 * ParameterSet. A top bar holds the input's name and a global delay spinner. Below it, columns for
 * PCM, Dolby Digital and Dolby E are placed left to right with GridBagUtilities, divided by
 * vertical separators, and the gridCol counter moves one step per column. Most controls are titled
 * radio-button groups whose parameter id is a prefix plus "_" and the 1-based input number. When a
 * group allows backward compatibility and that id is absent, the bare prefix is used instead.
 */
package com.zalsalin.dma8plus.setup;

import com.zalsalin.cinemasetup.GridBagUtilities;
import com.zalsalin.cinemasetup.parameter.ParameterButtonGroup;
import com.zalsalin.cinemasetup.parameter.ParameterIntSpinner;
import com.zalsalin.cinemasetup.parameter.ParameterLabel;
import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueFactory;
import com.zalsalin.parameter.ValueType;
import com.zalsalin.parameter.exception.IdStatusException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DigitalInputPanel extends JPanel{

    private static final Log log = LogFactory.getLog(DigitalInputPanel.class);
    /**
     * Shared by the top bar and every section heading; BarPanel paints its custom shape in this
     * colour through getBackground().
     */
    private static final Color HEADING_BAR_COLOR = new Color(0xa5a4a5);
    /**
     * Whether this prefix's per-input id exists decides between one Processing Mode group and the
     * separate Mute and Silent Switch groups.
     */
    private static final String PROCESS_MODE_PREFIX = "dma8plus.sys.process_mode";

    /**
     * Each row is {button text, parameter value}; initRadioPanel turns the second element into a
     * Value of the requested ValueType.
     */
    private final static String[][] DECODE_MODE_VALUES = new String[][] {
        {"Auto", "auto"},
        {"Pro Logic", "prologic"},
        {"Pro Logic II", "prologic_2"},
        {"Discrete L/R", "lr_discrete"}
    };

    /**
     * Used whenever hasAuto is false, which applies to the PCM and Dolby E decode groups.
     */
    private final static String[][] DECODE_MODE_VALUES_NO_AUTO =
        new String[][] {
        {"Pro Logic", "prologic"},
        {"Pro Logic II", "prologic_2"},
        {"Discrete L/R", "lr_discrete"}
    };

    private final static String[][] ON_OFF_VALUES =
        new String[][] {
        {"Enable", "on"},
        {"Disable", "off"}
    };

    /**
     * These aliases point at the same array as ON_OFF_VALUES, so a change to that array changes
     * the dialog-norm, silent-switch and mute groups together.
     */
    private final static String[][] DIALOG_NORM_VALUES = ON_OFF_VALUES;

    /**
     * The values are parsed as ValueType.INTEGER in initDolbyEProgramPanel, so they must stay
     * numeric strings.
     */
    private final static String[][] PROGRAM_SELECT_VALUES =
        new String[][] {
        {"P1", "1"},
        {"P2", "2"},
        {"P3", "3"},
        {"P4", "4"}
    };

    private final static String[][] PCM_PROC_VALUES =
        new String[][] {
        {"Minimum Latency", "minimum_latency"},
        {"Silent Switch", "silent_switch"},
        {"Mute", "mute"}
    };

    private final static String[][] SILENT_SWITCH_VALUES = ON_OFF_VALUES;

    private final static String[][] PCM_MUTE_VALUES = ON_OFF_VALUES;

    /**
     * Derived once, at class load, from the default JLabel font.
     */
    private final static Font HEADING_FONT =
        new JLabel().getFont().deriveFont(Font.BOLD, 14);

    private ParameterSet paramSet;

    /**
     * Zero-based; every parameter id and the default label use inputIndex + 1.
     */
    private int inputIndex;
    /**
     * Assigned in initTopPanel, which the constructor calls first, so the focus policy's default
     * component is set before the panel can take focus.
     */
    private ParameterIntSpinner globalDelaySpinner;

    public DigitalInputPanel(ParameterSet paramSet, int inputIndex) {
        super(new GridBagLayout());

        this.paramSet = paramSet;
        this.inputIndex = inputIndex;

        JPanel topPanel = initTopPanel();
        // Only the first input gets the Channel Assignment column, and that extra column moves
        // every later section one column to the right.
        boolean showPCMRouting = inputIndex == 0;

        // The top bar's span grows by one when the routing column is present, so it stays as wide
        // as the sections below.
        GridBagUtilities.constrain(topPanel, this, 0, 0,
                showPCMRouting ? 7 : 6, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH, 0, 0,
                new Insets(5, 2, 5, 2));

        Insets separatorInsets = new Insets(3, 4, 3, 4);
        Insets headingInsets = new Insets(2, 2, 5, 2);

        int gridCol = 0;
        // PCM Panel
        GridBagUtilities.constrain(initHeadingLabel("PCM"), this, gridCol, 1, 
                showPCMRouting ? 2 : 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH, 1, 0, headingInsets);

        if (showPCMRouting) {
            JPanel routingPanel = initRoutingPanel();
            // The routing panel fills rows 2 to 4 of column 0, and gridCol++ then puts the PCM
            // groups in column 1.
            GridBagUtilities.constrain(routingPanel, this, gridCol, 2,
                    1, 3, GridBagConstraints.VERTICAL, GridBagConstraints.NORTHWEST, 0, 1);

            gridCol++;
        }

        JPanel pcmDecodePanel;
        // Same test as showPCMRouting, so only the first input's decode group is titled "AES 1/2
        // Decode Mode".
        if (inputIndex == 0) {
            pcmDecodePanel = initDecodeModePanel("dma8plus.sys.pcm_2_channel_decode_mode",
                    "AES 1/2 Decode Mode", false, true);
        } else {
            pcmDecodePanel = initDecodeModePanel("dma8plus.sys.pcm_2_channel_decode_mode", 
                    false, true);
        }

        GridBagUtilities.constrain(pcmDecodePanel, this, gridCol, 2, 1, 1, 
                GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1, 1);

        // Without a process_mode parameter, fall back to separate mute and silent switch panels.
        JPanel pcmProcessPanel = null;
        JPanel pcmMutePanel = null;
        JPanel pcmSilentSwitchPanel = null;

        try {
            // Example: with inputIndex 1 this checks for "dma8plus.sys.process_mode_2".
            if ( paramSet.contains(new Id(getParamId(PROCESS_MODE_PREFIX))) ) {
                pcmProcessPanel = initPcmProcPanel();
            }
            else {
                pcmMutePanel = initLegacyPcmMutePanel();
                pcmSilentSwitchPanel = initLegacySilentSwitchPanel();
            }
        } catch (IdStatusException e) {
            log.error("Unable to determine process_mode presence",e);
            // default to the per-input id, as initRadioPanel does
            pcmProcessPanel = initPcmProcPanel();
        }

        // Exactly one branch above filled its panels, so either pcmProcessPanel is set or both
        // legacy panels are; the legacy pair needs rows 3 and 4.
        if (pcmProcessPanel != null) {
            GridBagUtilities.constrain(pcmProcessPanel, this, gridCol, 3, 1, 
                    1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1, 1);
        } else {
            GridBagUtilities.constrain(pcmMutePanel, this, gridCol, 3, 1, 
                    1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1, 1);
            GridBagUtilities.constrain(pcmSilentSwitchPanel, this, gridCol, 4, 1, 
                    1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1, 1);
        }

        gridCol++;

        // First separator.
        GridBagUtilities.constrain(new JSeparator(JSeparator.VERTICAL), 
                this, gridCol, 1, 1, 3, GridBagConstraints.VERTICAL, GridBagConstraints.NORTH, 0, 0, separatorInsets);

        gridCol++;

        // Dolby Digital Panel
        GridBagUtilities.constrain(initHeadingLabel("Dolby Digital"), 
                this, gridCol, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH, 0, 0, headingInsets);

        // Dolby Digital offers Auto and may fall back to the bare prefix id; Dolby E (below)
        // offers neither.
        JPanel dolbyDDecodePanel = initDecodeModePanel(
                "dma8plus.sys.dolby_digital_2_channel_decode_mode", true, true);

        GridBagUtilities.constrain(dolbyDDecodePanel, this, gridCol, 2, 1, 1, 
                GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1, 1);

        JPanel dolbyDDialNormPanel = initDialogNormPanel(
                "dma8plus.sys.dolby_digital_dialnorm", true);
        GridBagUtilities.constrain(dolbyDDialNormPanel, this, gridCol, 3, 1, 1, 
                GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1, 1);

        gridCol++;

        // Second separator.
        GridBagUtilities.constrain(new JSeparator(JSeparator.VERTICAL), this, gridCol, 1,
                1, 4, GridBagConstraints.VERTICAL, GridBagConstraints.NORTH, 0, 0, separatorInsets);

        gridCol++;

        // Dolby E Panel
        GridBagUtilities.constrain(initHeadingLabel("Dolby E"), this, gridCol, 1, 
                1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH, 0, 0, headingInsets);

        JPanel dolbyEDecodePanel =
            initDecodeModePanel("dma8plus.sys.dolby_e_2_channel_decode_mode", false, false);
        GridBagUtilities.constrain(dolbyEDecodePanel, this, gridCol, 2, 
                1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1, 1);

        JPanel dolbyEDialNormPanel = initDialogNormPanel(
                "dma8plus.sys.dolby_e_dialnorm", false);
        GridBagUtilities.constrain(dolbyEDialNormPanel, this, gridCol, 3, 
                1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1, 1);

        JPanel dolbyEProgSelectPanel = initDolbyEProgramPanel();
        GridBagUtilities.constrain(dolbyEProgSelectPanel, this, gridCol, 4,
                1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1, 1);

        // Makes the panel its own focus cycle, and the anonymous policy sends initial focus to the
        // global delay spinner instead of the first component in container order.
        setFocusCycleRoot(true);
        setFocusTraversalPolicy(new ContainerOrderFocusTraversalPolicy() {
                public Component getDefaultComponent(Container c) {
                    return globalDelaySpinner;
                }                                                    
                });
    }

    private JPanel initLegacySilentSwitchPanel() {
        return initRadioPanel("Silent Switch", "dma8plus.sys.silent_switch", 
                SILENT_SWITCH_VALUES, false, BoxLayout.X_AXIS, ValueType.STRING);
    }

    /**
     * Uses the default vertical layout, while the Silent Switch group above lays its two buttons
     * out horizontally.
     */
    private JPanel initLegacyPcmMutePanel() {
        return initRadioPanel("Mute", "dma8plus.sys.pcm_mute", 
                PCM_MUTE_VALUES, false);

    }

    private JPanel initTopPanel() {
        final Font topPanelFont = new JLabel().getFont().deriveFont(Font.BOLD, 16);

        // A 1-based number, used in the parameter ids and the fallback name.
        final int inputNumber = inputIndex + 1;

        // Initialize container.
        BarPanel topPanel = new BarPanel();
        topPanel.setLayout(new GridBagLayout());
        topPanel.setBackground(HEADING_BAR_COLOR);

        // Initialize description field.
        ParameterLabel userTextField = new ParameterLabel(
                paramSet, "dma8plus.sys.dig" + inputNumber + "_text") {
            // Trims the stored text; if nothing is left, shows "Digital Input N", e.g. "Digital
            // Input 3" for inputIndex 2.
            protected String renderValue(Value value) {
                String stringValue = value.stringValue().trim();

                if (stringValue.length() == 0) {
                    stringValue = "Digital Input " + String.valueOf(inputNumber);
                }
                return  stringValue;
            }
        };
        userTextField.setFocusCycleRoot(false);
        userTextField.setFont(topPanelFont);
        userTextField.setHorizontalAlignment(SwingConstants.LEFT);

        // Initialize Global Audio Delay field.
        JLabel globalDelayLabel = new JLabel("Global Audio Delay");
        globalDelayLabel.setFont(HEADING_FONT);

        // Example id for inputIndex 0: "dma8plus.sys.dig_1_global_delay".
        globalDelaySpinner = new ParameterIntSpinner(paramSet,
                "dma8plus.sys.dig_" + inputNumber + "_global_delay"); 
        globalDelaySpinner.setFont(HEADING_FONT);

        JLabel globalDelayUnitsLabel = new JLabel("ms");
        globalDelayUnitsLabel.setFont(HEADING_FONT);

        // Lay everything out inside the container.
        GridBagUtilities.constrain(userTextField, topPanel, 2, 0, 1, 1,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1, 0, new Insets(0, 10, 0, 0));
        GridBagUtilities.constrain(globalDelayLabel, topPanel, 3, 0, 1, 1,
                GridBagConstraints.NONE, GridBagConstraints.EAST, 0, 0, new Insets(0, 10, 0, 0));
        GridBagUtilities.constrain(globalDelaySpinner, topPanel, 4, 0, 1, 1,
                GridBagConstraints.NONE, GridBagConstraints.EAST, 0, 0, new Insets(5, 5, 5, 5));
        GridBagUtilities.constrain(globalDelayUnitsLabel, topPanel, 5, 0, 1, 1,
                GridBagConstraints.NONE, GridBagConstraints.EAST, 0, 0, new Insets(0, 0, 0, 5));

        return topPanel;
    }

    private JComponent initHeadingLabel(String headingText) {
        JPanel backgroundPanel = new BarPanel();
        backgroundPanel.setLayout(new GridBagLayout());

        final JLabel heading = new JLabel(headingText);
        heading.setFont(HEADING_FONT);
        heading.setHorizontalAlignment(SwingConstants.CENTER);

        backgroundPanel.setBackground(HEADING_BAR_COLOR);
        // The label is transparent so the BarPanel's painted shape shows behind the text.
        heading.setOpaque(false);

        GridBagUtilities.constrain(heading, backgroundPanel, 0, 0, 1, 1,
                GridBagConstraints.NONE, GridBagConstraints.WEST, 1, 0, new Insets(3, 10, 3, 3));

        return backgroundPanel;
    }

    /**
     * Example: prefix "dma8plus.sys.dolby_e_dialnorm" with inputIndex 2 gives
     * "dma8plus.sys.dolby_e_dialnorm_3".
     */
    private String getParamId(String paramIdPrefix) {
        return paramIdPrefix + '_' + (inputIndex + 1);
    }

    /**
     * Supplies the generic "2Ch Decode Mode" title, which every caller except the first input's
     * PCM group uses.
     */
    private JPanel initDecodeModePanel(String paramIdPrefix, 
            boolean hasAuto, boolean attemptBackwardCompatibility) {
        return initDecodeModePanel(paramIdPrefix, "2Ch Decode Mode", hasAuto, 
                attemptBackwardCompatibility);
    }

    private JPanel initDecodeModePanel(String paramIdPrefix, 
            String title, boolean hasAuto,
            boolean attemptBackwardCompatibility) {

        // The Auto option exists only where hasAuto is true; otherwise the three-option table is
        // used.
        final String[][] radioValues;
        if (hasAuto) {
            radioValues = DECODE_MODE_VALUES;
        } else {
            radioValues = DECODE_MODE_VALUES_NO_AUTO;
        }

        return initRadioPanel(title, paramIdPrefix, radioValues, 
                attemptBackwardCompatibility);
    }

    private JPanel initPanel(String title){
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(title));
        return panel;
    }

    private JPanel initRadioPanel(final String title,
            final String paramIdPrefix, final String[][] radioValues,
            final boolean attemptBackwardCompatibility) {
        return initRadioPanel(title, paramIdPrefix, radioValues, 
                attemptBackwardCompatibility, BoxLayout.Y_AXIS, ValueType.STRING);
    }

    /**
     * Builds a titled BoxLayout panel and picks the parameter id. It creates one
     * ParameterButtonGroup bound to that id, adds a radio button per table row, and then starts
     * listening for parameter changes.
     */
    private JPanel initRadioPanel(final String title,
            final String paramIdPrefix, final String[][] radioValues,
            final boolean attemptBackwardCompatibility, final int orientation,
            final ValueType valueType) {

        final JPanel panel = initPanel(title);
        panel.setLayout(new BoxLayout(panel, orientation));

        String paramId = getParamId(paramIdPrefix);

        // The bare-prefix fallback happens only when the per-input id is missing and
        // attemptBackwardCompatibility is true. If the check throws, the per-input id is kept.
        try {
            if (!paramSet.contains(new Id(paramId))) {
                if (attemptBackwardCompatibility) {
                    paramId = paramIdPrefix;
                }
            }
        } catch (IdStatusException ise) {
            //default to getParamId
            log.error("Unable to determine param presenece");
        }

        final ParameterButtonGroup buttonGroup =
            new ParameterButtonGroup(paramSet,
                    paramId);

        for (String[] radioValue : radioValues) {
            String radioText = radioValue[0];
            String paramValue = radioValue[1];
            JRadioButton button = new JRadioButton(radioText);
            // Each button is tied to the Value built from its table entry, so choosing it stores
            // that value under paramId.
            buttonGroup.add(button, ValueFactory.getValue(paramValue, valueType));
            panel.add(button);
        }

        // Called only after every button has been added, so the listener can map any incoming
        // value to a button.
        buttonGroup.registerParameterListener();

        return panel;
    }

    private JPanel initDialogNormPanel(
            final String paramIdPrefix, final boolean attemptBackwardCompatibility) {
        return initRadioPanel("Dialog Normalization", paramIdPrefix, 
                DIALOG_NORM_VALUES,attemptBackwardCompatibility);
    }

    private JPanel initDolbyEProgramPanel() {
        return initRadioPanel("Program Select", "dma8plus.sys.dolby_e_program",
                PROGRAM_SELECT_VALUES, false, BoxLayout.X_AXIS, ValueType.INTEGER);
    }

    private JPanel initPcmProcPanel() {
        // Uses the default vertical layout and never falls back to the bare prefix; the
        // constructor has already decided, by the presence check, that this group applies.
        return initRadioPanel("Processing Mode", PROCESS_MODE_PREFIX, PCM_PROC_VALUES, false);
    }

    private JPanel initRoutingPanel() {
        JPanel panel = initPanel("Channel Assignment");
        // Only built for the first input; the PCMInputRoutingPanel receives the whole ParameterSet
        // rather than an input-specific id.
        panel.add(new PCMInputRoutingPanel(paramSet));
        return panel;
    }

    /**
     * A bar with its lower-left corner rounded, used behind the top bar and each section heading.
     */
    private class BarPanel extends JPanel {
        public BarPanel() {
            // Non-opaque, so the JPanel's default paint does not fill a plain rectangle over the
            // custom shape.
            setOpaque(false);
        }

        /**
         * Paints three pieces in the background colour: a full-width rectangle down to h - r, a
         * bottom strip starting at x = r, and a circle of radius r in the lower-left corner. For h
         * = 30: r = 11 and dia = 22, giving a rectangle of height 19, a strip from x = 11 of
         * height 11, and a 22-pixel circle at (0, 8). The circle rounds the corner the strip
         * leaves open.
         */
        protected void paintComponent(Graphics g) {
            int w = getWidth();
            int h = getHeight();
            int r = (h / 3) + 1;
            int dia = r * 2;

            g.setColor(getBackground());

            g.fillRect(0, 0, w, h - r);
            g.fillRect(r, h - r, w - r, r);
            g.fillOval(0, h - dia, dia, dia);
            // Called after the custom fill; because the panel is non-opaque, this does not paint
            // over the shape.
            super.paintComponent(g);
        }
    }
}
