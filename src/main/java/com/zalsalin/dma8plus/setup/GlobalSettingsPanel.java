/*
 * Builds a Swing settings panel whose controls are each bound to an entry of a ParameterSet: a
 * CP-type combo, two automation-pin combos, a power-on input radio group, a subwoofer filter radio
 * group and a SurroundDelayPanel, laid out in a two-by-two grid. Picking a CP type copies per-type
 * pin positions from two lookup tables into the pin combos, then runs check650Selected. For CP650
 * that disables the delay panel and shows a warning label. check650Selected reads both
 * m_CPTypeList and delayPanel, so the constructor calls it only after both have been created.
 */
package com.zalsalin.dma8plus.setup;

import com.zalsalin.cinemasetup.GridBagUtilities;
import com.zalsalin.cinemasetup.app.CinemaFrame;
import com.zalsalin.cinemasetup.parameter.ParameterButtonGroup;
import com.zalsalin.cinemasetup.parameter.ParameterComboBox;
import com.zalsalin.dma8plus.setup.resource.EncoderBundle;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.ValueFactory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class GlobalSettingsPanel
	extends JPanel {
	private static final String CP_650_TYPE = "CP650";

	/**
	 * The position of each entry is also its combo position and its index into FILM_AUTOMATION_PIN
	 * and DIGITAL_MEDIA_AUTOMATION_PIN, so all three arrays must keep the same seven-entry order.
	 */
	private static final String [] CP_TYPES =
	{
		"CP45", "CP55", "CP65", "CP200", "CP500", CP_650_TYPE, "Custom"
	};

	/**
	 * Combo position i stores parameter value i - 1, so "Unassigned" is -1, "1 (S0)" is 0 and "8
	 * (S7)" is 7.
	 */
	private static final String [] AUTOMATION_PINS =
	{
		"Unassigned", "1 (S0)", "2 (S1)", "3 (S2)",
		"4 (S3)", "5 (S4)", "6 (S5)", "7 (S6)", "8 (S7)"
	};

	// Using indexes, generally -1, as they map to the proper parameter values
	private static final int [] FILM_AUTOMATION_PIN = {7, 7, 7, 0, 7, 7, 0};
	/**
	 * For example, "CP55" (index 1) puts film at position 7, which is "7 (S6)" with value 6, and
	 * digital media at position 8, which is "8 (S7)" with value 7. Position 0 means Unassigned.
	 */
	private static final int [] DIGITAL_MEDIA_AUTOMATION_PIN = {5, 8, 5, 0, 5, 5, 0};

	/**
	 * Its enabled state is driven by check650Selected, both at construction and on each CP type
	 * change.
	 */
	private SurroundDelayPanel delayPanel;

	private ParameterComboBox m_CPTypeList;
	private ParameterComboBox m_filmPinList;
	private ParameterComboBox m_digitalMediaPinList;

	private final JRadioButton
		m_powerOnInputLast = new JRadioButton("Last Setting", true);
	private final JRadioButton
		m_powerOnInputFilm = new JRadioButton("Film");
	private final JRadioButton
		m_powerOnInputDigital1 = new JRadioButton("Digital 1 (4xAES)");
	private final JRadioButton
		m_powerOnInputDigital2 = new JRadioButton("Digital 2 (1xAES)");
	private final JRadioButton
		m_powerOnInputDigital3 = new JRadioButton("Digital 3 (1xAES)");
	private final JRadioButton
		m_powerOnInputDigital4 = new JRadioButton("Digital 4 (Optical)");

	/**
	 * Visible only while CP650 is selected. Its preferred width also sizes a strut in the CP
	 * settings grid.
	 */
	private final JLabel m_cp650WarningText =
		new JLabel(EncoderBundle.getLabel("DelayPanel_CP650WarningText"));

	/**
	 * The left column holds CP settings above surround delays, and the right column holds
	 * subwoofer above power-on mode. The right column has weightx 1 against 0.1 on the left, so it
	 * takes most of the extra width.
	 */
	public GlobalSettingsPanel(
		ParameterSet params)
	{
		super(new GridBagLayout());

		JPanel cpSettingsPanel = initCpSettingsPanel(params);
		JPanel startupModePanel = initPowerOnSettingsPanel(params);
		delayPanel = new SurroundDelayPanel(params);
		JPanel subwooferPanel = initSubwooferPanel(params);

		GridBagUtilities.constrain(cpSettingsPanel, this,
			0, 0, 1, 1 /* x, y, w, h */,
			GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 0.1, 1);
		GridBagUtilities.constrain(delayPanel, this,
			0, 1, 1, 1 /* x, y, w, h */,
			GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 0.1, 1);
		GridBagUtilities.constrain(subwooferPanel, this,
			1, 0, 1, 1 /* x, y, w, h */,
			GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1, 1);
		GridBagUtilities.constrain(startupModePanel, this,
			1, 1, 1, 1 /* x, y, w, h */,
			GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1, 1);

		// Need to update according to the current value in case CP650 selected
		check650Selected();
	}

	/**
	 * Binds six radio buttons to string values of the power-on input parameter. "Last Setting"
	 * starts selected until the registered listener applies the parameter's value. The buttons are
	 * stacked vertically in a titled panel.
	 */
	private JPanel initPowerOnSettingsPanel(
		ParameterSet params)
	{
		ParameterButtonGroup powerOnGroup = new ParameterButtonGroup(params,
			"dma8plus.sys.power_on_input");
		powerOnGroup.add(m_powerOnInputLast, "last");
		powerOnGroup.add(m_powerOnInputFilm, "film");
		powerOnGroup.add(m_powerOnInputDigital1, "dig_1");
		powerOnGroup.add(m_powerOnInputDigital2, "dig_2");
		powerOnGroup.add(m_powerOnInputDigital3, "dig_3");
		powerOnGroup.add(m_powerOnInputDigital4, "dig_4");
		powerOnGroup.registerParameterListener();

		JPanel startupModePanel = new JPanel();
		BoxLayout layout = new BoxLayout(startupModePanel, BoxLayout.Y_AXIS);
		startupModePanel.setLayout(layout);
		startupModePanel.setBorder(new TitledBorder(CinemaFrame.ETCHED_BORDER,
			"Power-on Mode"));
		startupModePanel.add(m_powerOnInputLast);
		startupModePanel.add(m_powerOnInputFilm);
		startupModePanel.add(m_powerOnInputDigital1);
		startupModePanel.add(m_powerOnInputDigital2);
		startupModePanel.add(m_powerOnInputDigital3);
		startupModePanel.add(m_powerOnInputDigital4);
		return startupModePanel;
	}

	/**
	 * An index outside CP_TYPES, such as -1 when the combo has no selection, leaves the delay
	 * panel and warning exactly as they were.
	 */
	private void check650Selected()
	{
		int selectedIndex = m_CPTypeList.getSelectedIndex();
		if (0 <= selectedIndex && selectedIndex < CP_TYPES.length)
		{
			// Matching is by the display string, so renaming the CP650 entry in CP_TYPES without
			// CP_650_TYPE would stop the warning from appearing.
			boolean cp650Selected = CP_TYPES[selectedIndex].equals(CP_650_TYPE);

			// Disable the Surround Delays controls, and show warning.
			delayPanel.setEnabled(!cp650Selected);
			m_cp650WarningText.setVisible(cp650Selected);
		}
	}

	private JPanel initCpSettingsPanel(
		ParameterSet params)
	{
		// Automation-pin pull-downs
		m_filmPinList =
			new ParameterComboBox(params, "dma8plus.sys.auto_line_film");
		m_digitalMediaPinList =
			new ParameterComboBox(params, "dma8plus.sys.auto_line_digital");
		for (int i = 0; i < AUTOMATION_PINS.length; ++i)
		{
			// Shifts the combo position down by one, so position 0 ("Unassigned") stores -1.
			int paramValue = i - 1;
			String displayValue = AUTOMATION_PINS[i];
			m_filmPinList.addItem(paramValue, displayValue);
			m_digitalMediaPinList.addItem(paramValue, displayValue);
		}
		m_filmPinList.registerParameterListener();
		m_digitalMediaPinList.registerParameterListener();
		// CP type pull-down
		m_CPTypeList =
			new ParameterComboBox(params, "dma8plus.sys.cp_type");
		for (String value : CP_TYPES)
		{
			// The stored parameter value is built from the same string that is displayed, e.g.
			// "CP500" for both.
			m_CPTypeList.addItem(ValueFactory.getValue(value), value);
		}
		m_CPTypeList.registerParameterListener();
		// When the CP type changes, change the automation pin assignments,
		// and check for and handle CP650 case
		m_CPTypeList.addActionListener(new ActionListener()
		{
			// A type change overwrites whatever pins were chosen by hand. For example, picking
			// CP200 (index 3) sets both pin combos to position 0, which is Unassigned.
			public void actionPerformed(
				ActionEvent e)
			{
				int typeIndex = m_CPTypeList.getSelectedIndex();
				m_filmPinList.setSelectedIndex(
					FILM_AUTOMATION_PIN[typeIndex]);
				m_digitalMediaPinList.setSelectedIndex(
					DIGITAL_MEDIA_AUTOMATION_PIN[typeIndex]);
				// Runs after the pin updates, so the delay panel and warning follow the newly
				// chosen type.
				check650Selected();
			}
		});
		// CP-name panel
		JPanel cpNamePanel = new JPanel(new GridBagLayout());
		GridBagUtilities.constrain(new JLabel("Cinema Processor"), cpNamePanel,
			0, 0, 1, 1, // x, y, width, height
			GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0, 0,
			new Insets(0, 0, 0, 5));
		GridBagUtilities.constrain(m_CPTypeList, cpNamePanel,
			1, 0, 1, 1, // x, y, width, height
			GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0, 0);
		// Pin-mapping panel
		final Insets insets = new Insets(5, 5, 5, 5);
		JPanel pinAssignmentPanel = new JPanel(new GridBagLayout());
		pinAssignmentPanel.setBorder(new TitledBorder(CinemaFrame.ETCHED_BORDER,
			"'To CP Control' Pin Assignments"));
		GridBagUtilities.constrain(new JLabel("Film"), pinAssignmentPanel,
			0, 0, 1, 1, // x, y, width, height
			GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0, 0, insets);
		GridBagUtilities.constrain(m_filmPinList, pinAssignmentPanel,
			1, 0, 1, 1, // x, y, width, height
			GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0, 0, insets);
		GridBagUtilities.constrain(new JLabel("Digital Media"), pinAssignmentPanel,
			0, 1, 1, 1, // x, y, width, height
			GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0, 0, insets);
		GridBagUtilities.constrain(m_digitalMediaPinList, pinAssignmentPanel,
			1, 1, 1, 1, // x, y, width, height
			GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0, 0, insets);
		// All the swim-lanes together
		JPanel cpSettingsPanel = new JPanel(new GridBagLayout());
		cpSettingsPanel.setBorder(new TitledBorder(CinemaFrame.ETCHED_BORDER,
			"CP Settings"));
		GridBagUtilities.constrain(cpNamePanel, cpSettingsPanel,
			0, 0, 1, 1, // x, y, width, height
			GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0, 0, insets);
		GridBagUtilities.constrain(pinAssignmentPanel, cpSettingsPanel,
			0, 1, 1, 1, // x, y, width, height
			GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0, 0, insets);
		// Spans rows 0 and 1 of column 1, sitting beside both the name panel and the pin panel.
		GridBagUtilities.constrain(m_cp650WarningText, cpSettingsPanel,
			1, 0, 1, 2, // x, y, width, height
			GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0, 0, insets);
		// GridBagLayout ignores hidden components, so this strut keeps column 1 as wide as the
		// warning even when the label is hidden. That stops the layout from shifting when CP650 is
		// toggled.
		GridBagUtilities.constrain(
			Box.createHorizontalStrut(m_cp650WarningText.getPreferredSize().width),
			cpSettingsPanel, 1, 1, 1, 1, // x, y, width, height
			GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0, insets);
		// Has weightx 1, so it absorbs extra width in column 1 while column 0 keeps its preferred
		// width.
		GridBagUtilities.constrain(Box.createHorizontalGlue(), cpSettingsPanel,
			1, 0, 1, 1, // x, y, width, height
			GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1, 0);
		// Has weighty 1 in row 2, so it takes the spare height and keeps rows 0 and 1 packed at
		// the top.
		GridBagUtilities.constrain(Box.createVerticalGlue(), cpSettingsPanel,
			0, 2, 1, 1, // x, y, width, height
			GridBagConstraints.VERTICAL, GridBagConstraints.NORTHWEST, 0, 1);
		return cpSettingsPanel;
	}

	/**
	 * Binds two buttons to the integer values 50 and 100 of the subwoofer filter parameter. 50 Hz
	 * is preselected until the listener applies the stored value.
	 */
	private JPanel initSubwooferPanel(
		ParameterSet params)
	{
		final JRadioButton
			subwooferFilter50Hz = new JRadioButton("50 Hz", true); //default
		final JRadioButton
			subwooferFilter100Hz = new JRadioButton("100 Hz");

		JPanel subwooferSelectPanel = new JPanel();
		subwooferSelectPanel.setLayout(new BoxLayout(subwooferSelectPanel, BoxLayout.Y_AXIS));
		subwooferSelectPanel.setBorder(new TitledBorder(CinemaFrame.ETCHED_BORDER,
			"Pro Logic / Pro Logic II Subwoofer"));
		ParameterButtonGroup subwooferGroup = new ParameterButtonGroup(params,
			"dma8plus.sys.subwoofer_filter");
		subwooferGroup.add(subwooferFilter50Hz, ValueFactory.getValue(50));
		subwooferSelectPanel.add(subwooferFilter50Hz);
		subwooferGroup.add(subwooferFilter100Hz, ValueFactory.getValue(100));
		subwooferSelectPanel.add(subwooferFilter100Hz);
		// Registered only after both buttons have been added to the group.
		subwooferGroup.registerParameterListener();

		return subwooferSelectPanel;
	}
}
