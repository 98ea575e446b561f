/*
 * Builds a grid of radio buttons selecting the two-channel decode mode, with one row per mode and
 * one column of buttons per parameter id. The constructor sets both capability flags, builds the
 * row labels from them and then calls init. initColumnComps reads the same flags to create buttons
 * in the same order as the labels, so the flags must be set before init runs.
 */
package com.zalsalin.dma8plus.setup;

import com.zalsalin.cinemasetup.app.CinemaFrame;
import com.zalsalin.cinemasetup.parameter.ParameterButtonGroup;
import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.exception.ParameterException;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class TwoChannelDecodePanel extends InputControlGrid {
    /**
     * Set before init; they decide whether the Auto and Pro Logic II rows and buttons exist.
     */
    private boolean autoEnabled;
    private boolean proLogic2Enabled;

    public TwoChannelDecodePanel(ParameterSet paramSet,
                                 String[] perChannelParamIds, String globalParamId, boolean autoEnabled) {
        this.autoEnabled = autoEnabled;

        try {
            Parameter pl2CapableParam = paramSet
                    .getSingleParameter(new Id("dma8plus.sysinfo.pl2_capable"));
            Value pl2Value = pl2CapableParam.getValue();
            // Only a value of exactly 1 enables Pro Logic II; on a lookup failure it stays false.
            if (pl2Value.intValue() == 1)
                proLogic2Enabled = true;
        } catch (ParameterException pe) {
            proLogic2Enabled = false;

        }

        // Order is Auto, Pro Logic, Pro Logic II, Discrete L/R, skipping disabled modes;
        // initColumnComps must add buttons in this same order.
        List<String> rowLabels = new ArrayList<String>();
        if (autoEnabled) {
            rowLabels.add("Auto");
        }
        rowLabels.add("Pro Logic");

        if (proLogic2Enabled) {
            rowLabels.add("Pro Logic II");
        }

        rowLabels.add("Discrete L/R");
        String[] labelArray = new String[rowLabels.size()];
        rowLabels.toArray(labelArray);

        init(paramSet, perChannelParamIds, globalParamId,
                labelArray);
        setBorder(new TitledBorder(CinemaFrame.ETCHED_BORDER,
                "2-Channel Decode Mode"));
    }

    /**
     * Builds one column for paramId, mapping each button to its decode mode value string and
     * returning them in row order.
     */
    @Override
    protected List<JComponent> initColumnComps(ParameterSet paramSet,
                                               String paramId) {
        List<JComponent> columnComponents = new ArrayList<JComponent>();
        ParameterButtonGroup radioGroup = new ParameterButtonGroup(paramSet,
                paramId);
        JRadioButton autoButton;
        JRadioButton proLogicButton;
        JRadioButton proLogicIIButton;
        JRadioButton discreteButton;
        if (autoEnabled) {
            autoButton = new JRadioButton();
            radioGroup.add(autoButton, "auto");
            columnComponents.add(autoButton);
        }

        proLogicButton = new JRadioButton();
        radioGroup.add(proLogicButton, "prologic");
        columnComponents.add(proLogicButton);

        if (proLogic2Enabled) {
            proLogicIIButton = new JRadioButton();
            radioGroup.add(proLogicIIButton, "prologic_2");
            columnComponents.add(proLogicIIButton);
        }

        discreteButton = new JRadioButton();
        radioGroup.add(discreteButton, "lr_discrete");
        columnComponents.add(discreteButton);
        // Registered only after every button has been added to the group.
        radioGroup.registerParameterListener();
        return columnComponents;
    }

}
