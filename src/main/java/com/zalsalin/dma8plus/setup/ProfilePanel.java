/*
 * Builds the theater profile view from components created from one shared ParameterSet, each tied
 * to a parameter id. The constructor assembles three sub-panels: a theater profile form on the
 * left spanning both rows, and on the right an input description form above a system information
 * panel for the given device. Each private init method builds one form by collecting labels and
 * fields in parallel lists and handing them to GridBagUtilities.layoutFieldPanel, then adds a
 * titled border.
 */
package com.zalsalin.dma8plus.setup;

import com.zalsalin.cinemasetup.GridBagUtilities;
import com.zalsalin.cinemasetup.SystemInfoPanel;
import com.zalsalin.cinemasetup.app.CinemaFrame;
import com.zalsalin.cinemasetup.device.Device;
import com.zalsalin.cinemasetup.parameter.ParameterLabel;
import com.zalsalin.cinemasetup.parameter.ParameterTextArea;
import com.zalsalin.cinemasetup.parameter.ParameterTextField;
import com.zalsalin.dma8plus.setup.resource.EncoderBundle;
import com.zalsalin.parameter.ParameterSet;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 A panel for viewing the theater profile.
 */
public class ProfilePanel extends javax.swing.JPanel
{
    public static final String PARAMETER_ERROR = "parameter error";
    /**
     * Column count read from the resource bundle when the class loads.
     */
    public static final int TEXT_FIELD_COLUMN_WIDTH = EncoderBundle.getInt("ProfilePanel_textFieldWidthColumns");

    private static final String INPUT_DESC_HELP_TEXT = "(enter description on the input tab)";

    private final ParameterSet m_params;

    /**
     Create a ProfilePanel.

     @param device The device shown in the system information panel.
     @param params The ParameterSet to use for this panel.
     */
    public ProfilePanel(final Device device, final ParameterSet params)
    {
        // Assigned first because every init method below builds its components from it.
        m_params = params;

        JPanel theaterProfilePanel = initTheaterProfilePanel();
        SystemInfoPanel systemInfoPanel = new SystemInfoPanel(m_params, device, "dma8plus");
        JPanel inputDescPanel = initInputDescPanel();

        setLayout(new GridBagLayout());

        // put theaterInfo panel on left side of this panel, and put the input
        // description panel and systemInfo panel on right side using GridBagLayout.
        GridBagUtilities.constrain(theaterProfilePanel, this, 0, 0, 1, 2, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1.0, 1.0);
        // Both right-hand panels have weighty 0, so extra height goes to the theater profile,
        // which spans rows 0 and 1 with weights of 1.0.
        GridBagUtilities.constrain(inputDescPanel, this, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0);
        GridBagUtilities.constrain(systemInfoPanel, this, 1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1.0, 0.0);
    }

    /**
     Creates a ParameterTextField.

     @param id The parameter ID.

     @return The field.
     */
    private ParameterTextField createTextField(String id)
    {
        // Built from the shared set and the given parameter id.
        ParameterTextField field = new ParameterTextField(m_params, id);

        // minimal preferred width; the layout sizes the field
        field.setColumns(1);

        return field;
    }

    /**
     Initialize and return the processor name field.

     @return The field.
     */
    private JPanel initCinemaProcessorField()
    {
        // processor type label beside the free-text field
        JPanel processorPanel = new JPanel(new BorderLayout(0, 0));
        // Replaces the BorderLayout passed to the constructor, so the GridBag constraints below
        // decide the layout.
        processorPanel.setLayout(new GridBagLayout());

        // Shows the processor type parameter as a centered label, framed by an etched border with
        // 4 pixels of side padding.
        JLabel cinemaProcessorType = new ParameterLabel(m_params, "dma8plus.sys.cp_type");
        cinemaProcessorType.setBorder(
                BorderFactory.createCompoundBorder(
                        CinemaFrame.ETCHED_BORDER, BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        cinemaProcessorType.setHorizontalAlignment(SwingConstants.CENTER);

        ParameterTextField field = createTextField("dma8plus.sys.cp_text");

        GridBagUtilities.constrain(
                cinemaProcessorType, processorPanel, 0, 0, 1, 1, GridBagConstraints.VERTICAL,
                GridBagConstraints.WEST, 0.0, 1.0);
        // Weightx 1.0 gives the text field all the extra width, while the type label, at weightx
        // 0.0, keeps its preferred width and stretches only vertically.
        GridBagUtilities.constrain(
                field, processorPanel, 1, 0, 1,
                1, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.NORTHWEST, 1.0, 1.0);

        return processorPanel;
    }

    /**
     Initialize and return the theater profile panel.

     @return The panel.
     */
    private JPanel initTheaterProfilePanel()
    {
        JPanel profilePanel = new JPanel();
        profilePanel.setLayout(new GridBagLayout());

        // Parallel lists: entry n of rowLabels labels entry n of rowFields, and layoutFieldPanel
        // places each pair on row n. The processor row holds a whole sub-panel instead of a single
        // field.
        List<JComponent> rowLabels = new ArrayList<JComponent>();
        List<JComponent> rowFields = new ArrayList<JComponent>();

        // serial number
        rowLabels.add(new JLabel(EncoderBundle.getLabel("ProfilePanel_serialNumberLabel")));
        rowFields.add(createTextField("dma8plus.sys.serial_number"));

        // theater name
        rowLabels.add(new JLabel(EncoderBundle.getLabel("ProfilePanel_theatreNameLabel")));
        rowFields.add(createTextField("dma8plus.sys.theater_name"));

        // auditorium
        rowLabels.add(new JLabel(EncoderBundle.getLabel("ProfilePanel_auditoriumNumberLabel")));
        rowFields.add(createTextField("dma8plus.sys.auditorium_number"));

        // cinema processor
        rowLabels.add(new JLabel(EncoderBundle.getLabel("ProfilePanel_cinemaProcessorLabel")));
        rowFields.add(initCinemaProcessorField());

        // cinema system
        rowLabels.add(new JLabel(EncoderBundle.getLabel("ProfilePanel_dCinemaSystemLabel")));
        rowFields.add(createTextField("dma8plus.sys.cinema_system_text"));

        // projector
        rowLabels.add(new JLabel(EncoderBundle.getLabel("ProfilePanel_dCinemaProjectorLabel")));
        rowFields.add(createTextField("dma8plus.sys.projector_text"));

        // automation system
        rowLabels.add(new JLabel(EncoderBundle.getLabel("ProfilePanel_automationSystemLabel")));
        rowFields.add(createTextField("dma8plus.sys.automation_text"));

        // layout the text fields
        GridBagUtilities.layoutFieldPanel(profilePanel, rowLabels, rowFields);

        // comments label and text area
        JLabel commentsLabel = new JLabel(EncoderBundle.getLabel("ProfilePanel_commentsLabel"));
        // Row index rowLabels.size(), here 7, puts the comments directly below the seven field
        // rows laid out above.
        GridBagUtilities.constrain(
                commentsLabel, profilePanel, 0, rowLabels.size(), 1, 1,
                GridBagConstraints.NONE, GridBagConstraints.NORTHWEST,
                0.0, 0.0, CinemaFrame.STANDARD_GRID_INSETS);

        ParameterTextArea commentArea = new ParameterTextArea(m_params, "dma8plus.sys.comment_text");
        // Uses the default label font so the text area matches the surrounding labels.
        commentArea.setFont(new JLabel().getFont());
        // A one-by-one size keeps the area's preferred size minimal, so the scroll pane and the
        // 0.75 weights below decide its real size.
        commentArea.setColumns(1);
        commentArea.setRows(1);

        JScrollPane commentsScroller = new JScrollPane(commentArea);
        GridBagUtilities.constrain(
                commentsScroller, profilePanel, 1, rowLabels.size(), 1, 1,
                GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST,
                0.75, 0.75, CinemaFrame.STANDARD_GRID_INSETS);

        profilePanel.setBorder(new TitledBorder("Theater Profile"));

        return profilePanel;
    }

    /**
     Initialize and return the input description panel.

     @return The panel.
     */
    private JPanel initInputDescPanel()
    {
        JPanel descPanel = new JPanel();
        descPanel.setLayout(new GridBagLayout());

        List<JComponent> rowLabels = new ArrayList<JComponent>();
        List<JComponent> rowFields = new ArrayList<JComponent>();

        // Four description rows, one per digital input parameter, dig1 to dig4.
        rowLabels.add(new JLabel(EncoderBundle.getLabel("ProfilePanel_input1DescLabel")));
        rowFields.add(createTextField("dma8plus.sys.dig1_text"));

        rowLabels.add(new JLabel(EncoderBundle.getLabel("ProfilePanel_input2DescLabel")));
        rowFields.add(createTextField("dma8plus.sys.dig2_text"));

        rowLabels.add(new JLabel(EncoderBundle.getLabel("ProfilePanel_input3DescLabel")));
        rowFields.add(createTextField("dma8plus.sys.dig3_text"));

        rowLabels.add(new JLabel(EncoderBundle.getLabel("ProfilePanel_input4DescLabel")));
        rowFields.add(createTextField("dma8plus.sys.dig4_text"));

        GridBagUtilities.layoutFieldPanel(descPanel, rowLabels, rowFields);

        // Uses an etched titled border, unlike the theater profile's default titled border.
        descPanel.setBorder(new TitledBorder(
                CinemaFrame.ETCHED_BORDER, EncoderBundle.getLabel("ProfilePanel_inputDescLabel")));

        return descPanel;
    }

    /**
     * Adds nothing to the inherited layout pass.
     */
    public void doLayout()
    {
        super.doLayout();
    }
}
