/*
 * Shows live device state in Swing over a fixed background image: parameter-bound text labels,
 * five input-select buttons, LED rows for bitstream format and decode mode, and an eight-channel
 * level meter. A transparent foreground panel sized to the background image holds every child at
 * absolute coordinates, so each setBounds value is a position on that image. Values come from the
 * shared ParameterSet. Each subpanel registers a property change listener and reads the current
 * value in the same call, so it draws the right state at once and then follows changes. The format
 * and decode-mode listeners post their updates with invokeLater; the meter listener updates
 * directly on the calling thread. A button click reports its index to deviceUI, and selectInput
 * sends an index to the device through ParameterModifyQueue without waiting for it.
 */
package com.zalsalin.dma8plus.setup;

import com.zalsalin.cinemasetup.parameter.ParameterButtonGroup;
import com.zalsalin.cinemasetup.parameter.ParameterImageLabel;
import com.zalsalin.cinemasetup.parameter.ParameterLabel;
import com.zalsalin.cinemasetup.parameter.ParameterModifyQueue;
import com.zalsalin.dma8plus.setup.resource.EncoderBundle;
import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.IdInfoValue;
import com.zalsalin.parameter.InfoValue;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueFactory;
import com.zalsalin.parameter.exception.ParameterException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Preferred and minimum size both come from the background image. paintComponent stretches the
 * image's right edge to fill any extra width.
 */
public class MonitorPanel extends JPanel {
    /**
     * The ordinals 0 to 4 line up with the rows of INPUT_SELECT_VALUES, so a constant's ordinal()
     * is a valid index for selectInput.
     */
    public static enum InputSelection {
        DIG_1, DIG_2, DIG_3, DIG_4, FILM;
    }
    
    private static final Log log = LogFactory.getLog(MonitorPanel.class);
    
    /**
     * Display text that replaces the device's "n_a" value and the zero dialnorm value.
     */
    private static final String NOT_APPLICABLE = "n/a";
    
    /**
     * Loaded once per class. The small LEDs sit under the digital input buttons; the large ones
     * are used by every FormatIndicator.
     */
    private static final ImageIcon LED_SMALL_ON_IMAGE = EncoderBundle.getImage("MonitorPanel_led_small_on");
    private static final ImageIcon LED_SMALL_OFF_IMAGE = EncoderBundle.getImage("MonitorPanel_led_small_off");
    private static final ImageIcon LED_LARGE_ON_IMAGE = EncoderBundle.getImage("MonitorPanel_led_large_on");
    private static final ImageIcon LED_LARGE_OFF_IMAGE = EncoderBundle.getImage("MonitorPanel_led_large_off");
    
    private static final Font FORMAT_FONT = new Font("Lucida Sans", Font.PLAIN, 10);
    private static final Font BUTTON_FONT = new Font("Lucida Sans", Font.PLAIN, 12);
 
    /**
     * The meter is built from these three constants. Each column is 23 px wide, and columns start
     * 29 px apart (width plus separation).
     */
    private static final int METER_CHANNEL_WIDTH = 23;
    private static final int METER_CHANNEL_SEPARATION = 6;
    /**
     * Each meter level step is 3 px, so level 61 reaches exactly the top (61 * 3 = 183) and any
     * higher level gives a negative bar top.
     */
    private static final int METER_PANEL_HEIGHT = 183;
    /**
     * Eight columns with seven gaps between them: 8 * 23 + 7 * 6 = 184 + 42 = 226 px.
     */
    private static final int METER_PANEL_WIDTH =
        8 * METER_CHANNEL_WIDTH + 7 * METER_CHANNEL_SEPARATION;
    
    /**
     * Each row holds the button caption and the parameter value string. The row index is the input
     * index passed to selectInput and deviceUI.inputSelected. initInputSelectionPanel treats index
     * 4 as the film input.
     */
    private static final String[][] INPUT_SELECT_VALUES = new String[][] {
        { "digital 1", "dig_1" },
        { "digital 2", "dig_2" },
        { "digital 3", "dig_3" },
        { "digital 4", "dig_4" },
        { "film", "film" }
    };
    
    /**
     * Width of the slice copied from the background image's right edge and repeated to fill any
     * width beyond the image.
     */
    private static final int BACKGROUND_EDGE_STRIP_WIDTH = 5;
    
    private static final String INPUT_MODE_ID = "dma8plus.sys.input_mode";

    private DMA8PlusDeviceUI deviceUI;
    private final ParameterSet params;
    private MeterPanel m_meterPanel;
    /**
     * Stays null if the lookup in initInputSelectionPanel fails. selectInput then ignores every
     * call.
     */
    private Parameter inputSelectParameter;
    
    private Image backgroundImage;
    /**
     * Shared by getPreferredSize, getMinimumSize, the foreground panel size and paintComponent.
     */
    private Dimension backgroundSize;
    
    /**
     * All components are built here, and listeners are registered as they are built, so updates
     * can arrive as soon as the constructor returns. When params is null, the format, decode-mode
     * and meter panels skip the lookups: they show fixed indicator states and leave the meter
     * empty.
     */
    public MonitorPanel(DMA8PlusDeviceUI deviceUI, ParameterSet params) {
    	this.deviceUI = deviceUI;
        this.params = params;
        this.initGUI();
    }
    
    /* -----------------------------------------------------------------
     * Initialization
     * ----------------------------------------------------------------- */
    private void initGUI() {
    	// With a null layout nothing sizes the children, so the foreground panel is sized
    	// explicitly further down.
    	this.setLayout(null);
    	
    	this.backgroundImage = EncoderBundle.getImage("MonitorPanel_monitorImage").getImage();
    	// Both dimensions are measured from the image itself, and every absolute coordinate below
    	// assumes this size.
    	this.backgroundSize = new Dimension(this.backgroundImage.getWidth(this), this.backgroundImage.getHeight(this));
        
        final JPanel foregroundPanel = new JPanel();
        foregroundPanel.setLayout(null);
        
        final int LABEL_WIDTH = 80;
        final int LABEL_HEIGHT = 20;
        // Turns the device's underscore form into a readable rate. For example, "44_1" becomes
        // "44.1 kHz" and "48" becomes "48 kHz", while "n_a" becomes "n/a" with no unit.
        ParameterLabel sampleRate = new ParameterLabel(params, "dma8plus.state.sample_rate_a") {            
            @Override
            protected String renderValue(Value value) {
                String strVal = value.stringValue();
                if (strVal.equals("n_a")) {
                    return NOT_APPLICABLE;
                }
                
                String rate = strVal.replace('_', '.');
                return rate + " kHz";
            }
        };
        sampleRate.setBounds(100, 3, LABEL_WIDTH, LABEL_HEIGHT);
        sampleRate.setForeground(Color.WHITE);
        
        ParameterLabel dataRate = new ParameterLabel(params, "dma8plus.state.data_rate_a");
        dataRate.setSuffix(" kbps");
        dataRate.addValueDisplayMapping("n_a", NOT_APPLICABLE);
        dataRate.setBounds(100, 20, LABEL_WIDTH, LABEL_HEIGHT);
        dataRate.setForeground(Color.WHITE);
        
        ParameterLabel dialnorm = new ParameterLabel(params, "dma8plus.state.dialnorm_a");
        dialnorm.setSuffix(" dBFS");
        // This mapping is keyed by a Value, not a string: a dialnorm of 0 is shown as "n/a"
        // instead of a level.
        dialnorm.addValueDisplayMapping(ValueFactory.getValue(0), NOT_APPLICABLE);
        dialnorm.setBounds(250, 3, LABEL_WIDTH, LABEL_HEIGHT);
        dialnorm.setForeground(Color.WHITE);
        
        // Device codes use underscores where the display uses "/" or "+". For example, "3_2" shows
        // as "3/2", "3_2_L" as "3/2L" and "1_1" as "1+1".
        ParameterLabel channelMode = new ParameterLabel(params, "dma8plus.state.channel_mode");
        channelMode.addValueDisplayMapping("n_a", NOT_APPLICABLE);
        channelMode.addValueDisplayMapping("1_1", "1+1");
        channelMode.addValueDisplayMapping("1_0", "1/0");
        channelMode.addValueDisplayMapping("2_0", "2/0");
        channelMode.addValueDisplayMapping("3_0", "3/0");
        channelMode.addValueDisplayMapping("2_1", "2/1");
        channelMode.addValueDisplayMapping("3_1", "3/1");
        channelMode.addValueDisplayMapping("2_2", "2/2");
        channelMode.addValueDisplayMapping("3_2", "3/2");
        channelMode.addValueDisplayMapping("3_2_L", "3/2L");
        channelMode.setBounds(250, 20, LABEL_WIDTH, LABEL_HEIGHT);
        channelMode.setForeground(Color.WHITE);
        
        foregroundPanel.add(sampleRate);
        foregroundPanel.add(dataRate);
        foregroundPanel.add(dialnorm);
        foregroundPanel.add(channelMode);
        
        // Add the select input panel
        final JPanel inputSelectionPanel = this.initInputSelectionPanel();
        // The button row is placed at fixed coordinates on the background image.
        inputSelectionPanel.setBounds(387, 76, 308, 65);
        foregroundPanel.add(inputSelectionPanel);
        
        // add the format components
        final JPanel formatDisplayPanel = new FormatDisplayPanel(this.params);
        formatDisplayPanel.setBounds(387, 180, 308, 50);
        foregroundPanel.add(formatDisplayPanel);
        
        // add decode mode component
        final JPanel decodeModePanel = new DecodeModeDisplayPanel();
        decodeModePanel.setBounds(387, 222, 308, 50);
        foregroundPanel.add(decodeModePanel);

        // MeterPanel sets its own size in its constructor, so only the location is given here.
        this.m_meterPanel = new MeterPanel();
        this.m_meterPanel.setLocation(60, 68);
        
        foregroundPanel.add(this.m_meterPanel);
        
        // The foreground panel matches the background image so that the children's absolute
        // coordinates line up with the artwork.
        foregroundPanel.setSize(this.backgroundSize.width, this.backgroundSize.height);
        foregroundPanel.setOpaque(false);
        this.add(foregroundPanel);
        
        // While this stays non-opaque, the super.paintComponent call at the end of paintComponent
        // does not fill the background, so the image drawn just before it stays visible.
        this.setOpaque(false);
    }

    /**
     * Builds one vertical column per INPUT_SELECT_VALUES row: a radio button, then either a
     * validity LED (digital inputs) or an equal-height spacer (film). Each button is registered in
     * the ParameterButtonGroup under its value string and reports its index through inputSelected.
     */
    private JPanel initInputSelectionPanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 0));
                
        final ImageIcon unselectedImage = EncoderBundle.getImage("MonitorPanel_button_normal");
        final ParameterButtonGroup inputSelectButtonGroup = new ParameterButtonGroup(this.params, INPUT_MODE_ID);
        
        try {
            // If this lookup fails, the error is logged and the panel is still built, but
            // selectInput will do nothing.
            this.inputSelectParameter = params.getSingleParameter(new Id(INPUT_MODE_ID));
        } catch (ParameterException pe) {
            log.error("Unable to get input select param", pe);
        }
        
        for (int i = 0; i < INPUT_SELECT_VALUES.length; i++) {
            final JRadioButton button;
            String validParamId;
            String buttonImageKey;
            // Rows 0 to 3 map to validity parameters "dma8plus.state.dig_1_valid" to
            // "dig_4_valid". Row 4 (film) has no validity LED.
            if (i != 4) { // 4 == film
                validParamId = "dma8plus.state.dig_" + (i + 1) + "_valid";
                buttonImageKey = "MonitorPanel_dig_button_click";
            } else { // film
                validParamId = null;
                buttonImageKey = "MonitorPanel_film_button_click";
            }
                        
            final Box selectControl = new Box(BoxLayout.Y_AXIS);
            
            final ImageIcon selectedImage = EncoderBundle.getImage(buttonImageKey);
            button = new JRadioButton(INPUT_SELECT_VALUES[i][0]);
            button.setIcon(unselectedImage);
            // The click image serves both while pressed and while selected, so the selected input
            // keeps the pressed look.
            button.setPressedIcon(selectedImage);
            button.setSelectedIcon(selectedImage);
            button.setBorder(null);
            button.setFocusable(false);
            button.setVerticalTextPosition(SwingConstants.TOP);
            button.setIconTextGap(0);
            button.setHorizontalTextPosition(SwingConstants.CENTER);
            button.setFont(BUTTON_FONT);
            button.setForeground(Color.WHITE);
            button.setOpaque(false);
            button.setAlignmentX(Component.CENTER_ALIGNMENT);
            selectControl.add(button);
            
            selectControl.add(Box.createVerticalStrut(3));
            if (validParamId != null) {                
                final JLabel led = new ParameterImageLabel(this.params, validParamId, LED_SMALL_ON_IMAGE, LED_SMALL_OFF_IMAGE);
                led.setAlignmentX(Component.CENTER_ALIGNMENT);
                
                selectControl.add(led);
            } else {
                // This spacer has the same height as a small LED, so the film column lines up with
                // the digital columns.
                selectControl.add(Box.createVerticalStrut(LED_SMALL_ON_IMAGE.getIconHeight()));
            }
            
            inputSelectButtonGroup.add(button, INPUT_SELECT_VALUES[i][1]);
            
            // The anonymous listener needs a final copy of the loop index. Without it, every
            // button would report the final value of i.
            final int inputIndex = i;
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    MonitorPanel.this.inputSelected(inputIndex);
                }
            }); 
            
            panel.add(selectControl);
        }
        
        // Called only after every button and its value string have been added to the group.
        inputSelectButtonGroup.registerParameterListener();
            
        panel.setOpaque(false);
        return panel;
    }

    /**
     * Indexes outside 0 to 4, or a missing parameter, are ignored. For example, selectInput(4)
     * queues the value "film" and selectInput(5) returns without doing anything. The change is
     * queued asynchronously, so the device may not have switched when this returns.
     */
    public void selectInput(int index) {
        if ((this.inputSelectParameter == null) || (index < 0) || (index >= INPUT_SELECT_VALUES.length)) {
            return;
        }

        ParameterModifyQueue.getInstance().setValueAsync(this.inputSelectParameter, ValueFactory.getValue(INPUT_SELECT_VALUES[index][1]));
    }

    /**
     * Called from the button listeners with the row index, not the parameter value string.
     */
    private void inputSelected(int index) {
        this.deviceUI.inputSelected(index);
    }
    
    /**
     * Lights exactly one of the PCM, Dolby Digital and Dolby E LEDs, based on the bitstream format
     * parameter. m_aux is not in valueToIndicatorMap, so setValue never changes it and it keeps
     * the off image from FormatIndicator's constructor.
     */
    private class FormatDisplayPanel extends JPanel {
        private Map<String, FormatIndicator> valueToIndicatorMap = new HashMap<String, FormatIndicator>();
        
        private FormatIndicator m_pcm = new FormatIndicator("PCM",
                LED_LARGE_ON_IMAGE, LED_LARGE_OFF_IMAGE);
        FormatIndicator m_dolbyDigital = new FormatIndicator("Dolby Digital",
                LED_LARGE_ON_IMAGE, LED_LARGE_OFF_IMAGE);
        FormatIndicator m_dolbyE = new FormatIndicator("Dolby E",
                LED_LARGE_ON_IMAGE, LED_LARGE_OFF_IMAGE);
        FormatIndicator m_aux = new FormatIndicator("Aux",
                LED_LARGE_ON_IMAGE, LED_LARGE_OFF_IMAGE);

        FormatDisplayPanel(ParameterSet params) {
            // create a lookup table to match up parameter values with
            // their corresponding indicator
            this.valueToIndicatorMap.put("PCM", m_pcm);
            this.valueToIndicatorMap.put("Dolby_Digital", m_dolbyDigital);
            this.valueToIndicatorMap.put("Dolby_E", m_dolbyE);
            
            this.setLayout(new FlowLayout(FlowLayout.CENTER, 25, 0));
            this.add(m_pcm);
            this.add(m_dolbyDigital);
            this.add(m_dolbyE);
            this.add(m_aux);
            this.setOpaque(false);
            
            if (params != null) {
                try {
                    Parameter bitstreamFormat = params.getSingleParameter(new Id("dma8plus.state.bitstream_format_a"));
                    // Registers the listener and returns the current value in one call. Each
                    // change is posted to the event dispatch thread before the LEDs are touched.
                    IdInfoValue infoValue = bitstreamFormat.addPropertyChangeListenerAndGet(new PropertyChangeListener() {
                        public void propertyChange(PropertyChangeEvent evt) {
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    Value newValue = (Value)evt.getNewValue();
                                    FormatDisplayPanel.this.setValue(newValue);
                                }
                            });
                            
                        }
                    });
                    Value initValue = infoValue.getInfoValue().getValue();
                    // Applies the value read at registration directly, because the constructor is
                    // building the panel.
                    this.setValue(initValue);
                } catch (ParameterException pe) {
                    log.error("Unable to get format parameter", pe);
                }
            } else {
                // Without parameters, the panel shows PCM as a fixed default.
                m_pcm.setValue(true);
            }
        }
        
        /**
         * Looks up the indicator for the value string, then turns each mapped indicator on only if
         * it is that one. For example, "Dolby_E" lights Dolby E and turns off PCM and Dolby
         * Digital. An unknown string gives a null lookup, so all mapped LEDs go off.
         */
        private void setValue(Value value) {
            FormatIndicator active = this.valueToIndicatorMap.get(value.stringValue());            
            for (FormatIndicator indicator : this.valueToIndicatorMap.values()) {
                indicator.setValue(indicator == active);
            }
        }
    }
    
    /**
     * Shows the decode mode parameter on three LEDs. At most one is on; an unrecognised mode turns
     * all three off. The panel is its own listener and keeps the latest value in
     * m_pcmDecodeModeValue.
     */
    private class DecodeModeDisplayPanel extends JPanel implements PropertyChangeListener {
        private Value m_pcmDecodeModeValue;
        private FormatIndicator m_proLogicII = new FormatIndicator("Pro Logic II",
                LED_LARGE_ON_IMAGE, LED_LARGE_OFF_IMAGE);
        FormatIndicator m_proLogic = new FormatIndicator("Pro Logic",
                LED_LARGE_ON_IMAGE, LED_LARGE_OFF_IMAGE);
        FormatIndicator m_discrete = new FormatIndicator("Discrete",
                LED_LARGE_ON_IMAGE, LED_LARGE_OFF_IMAGE);

        DecodeModeDisplayPanel() {
            setLayout(new FlowLayout(FlowLayout.CENTER, 15, 0));
            add(m_proLogicII);
            add(m_proLogic);
            add(m_discrete);
            setOpaque(false);
            
            if (MonitorPanel.this.params != null) {
                final String PCM_DECODE_MODE_ID = "dma8plus.state.decode_mode";
                
                try {
                    Parameter decodeMode  = MonitorPanel.this.params.getSingleParameter(new Id(PCM_DECODE_MODE_ID));
                    // Registers this panel as the listener and takes the current value in the same
                    // call, so the LEDs are correct before any change event arrives.
                    this.m_pcmDecodeModeValue = decodeMode.addPropertyChangeListenerAndGet(this).getInfoValue().getValue();
                    
                    this.decodePcmDecodeModeValue();
                } catch (ParameterException pe) {
                    log.error("Unable to get decode mode parameter", pe);
                }
            } else {
                // Without parameters, the panel shows Discrete as a fixed default.
                m_discrete.setValue(true);
            }
        }
        
        /**
         * "prologic_2", "prologic" and "lr_discrete" each light one LED. Any other string falls
         * through to the last branch and clears all three.
         */
        private void decodePcmDecodeModeValue() {
            String value = this.m_pcmDecodeModeValue.stringValue();
            if (value.equals("prologic_2")) {
                m_proLogicII.setValue(true);
                m_proLogic.setValue(false);
                m_discrete.setValue(false);
            } else if (value.equals("prologic")) {
                m_proLogicII.setValue(false);
                m_proLogic.setValue(true);
                m_discrete.setValue(false);
            } else if (value.equals("lr_discrete")) {
                m_proLogicII.setValue(false);
                m_proLogic.setValue(false);
                m_discrete.setValue(true);
            } else {
                // "other" mode
                m_proLogicII.setValue(false);
                m_proLogic.setValue(false);
                m_discrete.setValue(false);
            }
        }
        
        /**
         * Like FormatDisplayPanel, this handler moves the LED update onto the event dispatch
         * thread.
         */
        public void propertyChange(final PropertyChangeEvent event) {
            // The field write and the LED update are in the same runnable. Each posted update
            // therefore decodes the value it was posted with, in the order the events were posted.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    m_pcmDecodeModeValue = (Value)event.getNewValue();
                    decodePcmDecodeModeValue();
                }
            });
        }
    }
    
    /**
     * A label that shows its text above one of two icons. It starts with the off icon until
     * setValue is called.
     */
    private class FormatIndicator extends JLabel {
        private final ImageIcon m_onImage;
        private final ImageIcon m_offImage;
        
        FormatIndicator(String text, ImageIcon onImage, ImageIcon offImage) {
            this.m_onImage = onImage;
            this.m_offImage = offImage;

            setText(text);
            setBorder(null);
            setVerticalTextPosition(SwingConstants.TOP);
            setIconTextGap(1);
            setHorizontalTextPosition(SwingConstants.CENTER);
            setFont(FORMAT_FONT);
            setForeground(Color.WHITE);
            setOpaque(false);
            setAlignmentX(CENTER_ALIGNMENT);
            setIcon(this.m_offImage);
        }
        
        /**
         * Only swaps the icon; the text and layout do not change.
         */
        public void setValue(boolean on) {
            if (on) {
                setIcon(this.m_onImage);
            } else {
                setIcon(this.m_offImage);
            }
        }
    }

    /**
     * Displays bars for each channel and handles meter data updates.
     */
    private class MeterPanel extends JPanel implements PropertyChangeListener {
        /**
         * Declared in the same order as the two-digit fields of the meter string parsed in
         * refreshMeterDisplay.
         */
        private ChannelMeterDisplay left;
        private ChannelMeterDisplay center;
        private ChannelMeterDisplay right;
        private ChannelMeterDisplay ls;
        private ChannelMeterDisplay rs;
        private ChannelMeterDisplay sw;
        private ChannelMeterDisplay seven;
        private ChannelMeterDisplay eight;
        
        
        /**
         * Places eight columns left to right at x = 0, 29, 58, 87, 116, 145, 174 and 203. The last
         * one ends at 203 + 23 = 226, which is METER_PANEL_WIDTH.
         */
        public MeterPanel() {
            // initialize meter frame size and layout
            this.setSize(METER_PANEL_WIDTH, METER_PANEL_HEIGHT);
            this.setOpaque(false);
            this.setLayout(null);
            
            this.left = new ChannelMeterDisplay();
            this.left.setBounds(0, 0, METER_CHANNEL_WIDTH, METER_PANEL_HEIGHT);
            this.add(this.left);
            
            this.center = new ChannelMeterDisplay();
            int offset = METER_CHANNEL_WIDTH + METER_CHANNEL_SEPARATION;
            this.center.setBounds(offset, 0, METER_CHANNEL_WIDTH, METER_PANEL_HEIGHT);
            this.add(this.center);
            
            this.right = new ChannelMeterDisplay();
            offset += METER_CHANNEL_WIDTH + METER_CHANNEL_SEPARATION;
            this.right.setBounds(offset, 0, METER_CHANNEL_WIDTH, METER_PANEL_HEIGHT);
            this.add(this.right);
            
            this.ls = new ChannelMeterDisplay();
            offset += METER_CHANNEL_WIDTH + METER_CHANNEL_SEPARATION;
            this.ls.setBounds(offset, 0, METER_CHANNEL_WIDTH, METER_PANEL_HEIGHT);
            this.add(this.ls);
            
            this.rs = new ChannelMeterDisplay();
            offset += METER_CHANNEL_WIDTH + METER_CHANNEL_SEPARATION;
            this.rs.setBounds(offset, 0, METER_CHANNEL_WIDTH, METER_PANEL_HEIGHT);
            this.add(this.rs);
            
            this.sw = new ChannelMeterDisplay();
            offset += METER_CHANNEL_WIDTH + METER_CHANNEL_SEPARATION;
            this.sw.setBounds(offset, 0, METER_CHANNEL_WIDTH, METER_PANEL_HEIGHT);
            this.add(this.sw);
            
            this.seven = new ChannelMeterDisplay();
            offset += METER_CHANNEL_WIDTH + METER_CHANNEL_SEPARATION;
            this.seven.setBounds(offset, 0, METER_CHANNEL_WIDTH, METER_PANEL_HEIGHT);
            this.add(this.seven);
            
            this.eight = new ChannelMeterDisplay();
            offset += METER_CHANNEL_WIDTH + METER_CHANNEL_SEPARATION;
            this.eight.setBounds(offset, 0, METER_CHANNEL_WIDTH, METER_PANEL_HEIGHT);
            this.add(this.eight);
            
            // Without parameters the meters are not wired, and every column stays empty at its
            // initial bar top.
            if (MonitorPanel.this.params != null) {
                final String METER_STATE_ID = "dma8plus.state.meters";
                try {
                    Parameter meterData = MonitorPanel.this.params.getSingleParameter(new Id(METER_STATE_ID));
                    InfoValue infoValue = meterData.addPropertyChangeListenerAndGet(this).getInfoValue();
                    // Draws the current meter state at once, without waiting for the first change
                    // event.
                    this.refreshMeterDisplay(infoValue.getValue());
                } catch (ParameterException pe) {
                    log.error("Unable to get meter state parameter", pe);
                }
            }
        }
        
        /**
         * Unlike the format and decode-mode panels, this updates levels on the thread that fires
         * the event; setLevel then asks for a repaint.
         */
        public void propertyChange(PropertyChangeEvent event) {
            Value value = (Value) event.getNewValue();
            this.refreshMeterDisplay(value);
        }
        
        /**
         * Expects exactly 23 characters: eight two-digit fields at offsets 0, 3, 6, up to 21, with
         * the separator characters between them skipped. For example, "10 20 30 40 50 60 05 00"
         * sets left to 10, center to 20 and so on, and eight to 0. Any other length is logged and
         * dropped. A field that does not parse stops the loop: channels before it are updated, and
         * later ones keep their old level.
         */
        public void refreshMeterDisplay(Value value) {
            String meterString = value.stringValue();
            
            log.debug("meterString: " + meterString);
            
            if (meterString.length() != 23) {
                log.error("invalid meter data");
                return;
            }
            
            try {
                // parse the bar data for each channel
                this.left.setLevel(Integer.parseInt(meterString.substring(0, 2)));
                this.center.setLevel(Integer.parseInt(meterString.substring(3, 5)));
                this.right.setLevel(Integer.parseInt(meterString.substring(6, 8)));
                this.ls.setLevel(Integer.parseInt(meterString.substring(9, 11)));
                this.rs.setLevel(Integer.parseInt(meterString.substring(12, 14)));
                this.sw.setLevel(Integer.parseInt(meterString.substring(15, 17)));
                this.seven.setLevel(Integer.parseInt(meterString.substring(18, 20)));
                this.eight.setLevel(Integer.parseInt(meterString.substring(21, 23)));
            } catch (NumberFormatException nfe) {
                log.error("invalid meter data: " + meterString);
            }
        }
        
        /**
         * One meter column. m_barTop is the y of the highest green segment; it starts at the panel
         * height, which means an empty bar.
         */
        private class ChannelMeterDisplay extends JPanel {
            private int m_barTop = METER_PANEL_HEIGHT;

            void setLevel(int level) {
                // Each level step raises the bar by 3 px. Level 10 gives 183 - 30 = 153. Level 61
                // gives 0, a full column. Higher levels give a negative top, and the part above
                // the column is clipped. A negative level puts the top below the column and draws
                // nothing.
                this.m_barTop = METER_PANEL_HEIGHT - (3 * level);
                this.repaint();
            }

            /**
             * Paints the whole column dark gray, then 2-px green segments every 3 px from m_barTop
             * down. Level 10 draws segments at y = 153, 156, up to 180, which is ten segments.
             */
            public void paintComponent(Graphics g) {
                int height = this.m_barTop;
                
                // fill in the background with the "dormant" color
                g.setColor(Color.DARK_GRAY);
                g.fillRect(0, 0, METER_CHANNEL_WIDTH, METER_PANEL_HEIGHT);
                
                // fill in the bar with green graduations
                g.setColor(Color.GREEN);
                for ( ; height < METER_PANEL_HEIGHT; height += 3) {
                    g.fillRect(0, height, METER_CHANNEL_WIDTH, 2);
                }
            }
        }
        
        /**
         * Starts a dummy thread that drives the meter display.
         */
        public void startTestThread() {
            // Sweeps every channel from level 1 to 62 and back down, waiting 33 ms per step. One
            // full cycle is 124 steps, about 4.1 s, and the loop has no exit. Levels are set from
            // this thread, not the event dispatch thread.
            Thread testThread = new Thread() {
                @Override
                public void run() {
                    while (true) {
                        for (int i = 1; i <= 62; i++) {
                            MeterPanel.this.left.setLevel(i);
                            MeterPanel.this.center.setLevel(i);
                            MeterPanel.this.right.setLevel(i);
                            MeterPanel.this.ls.setLevel(i);
                            MeterPanel.this.rs.setLevel(i);
                            MeterPanel.this.sw.setLevel(i);
                            MeterPanel.this.seven.setLevel(i);
                            MeterPanel.this.eight.setLevel(i);
                            try {
                                sleep(33);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        for (int i = 62; i >= 1; i--) {
                            MeterPanel.this.left.setLevel(i);
                            MeterPanel.this.center.setLevel(i);
                            MeterPanel.this.right.setLevel(i);
                            MeterPanel.this.ls.setLevel(i);
                            MeterPanel.this.rs.setLevel(i);
                            MeterPanel.this.sw.setLevel(i);
                            MeterPanel.this.seven.setLevel(i);
                            MeterPanel.this.eight.setLevel(i);
                            try {
                                sleep(33);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            testThread.start();
        }
    }
    
    /**
     * Each call starts another sweeping thread.
     */
    public void testMeterDisplay() {
        this.m_meterPanel.startTestThread();
    }
    
    @Override
    public Dimension getPreferredSize() {
        return this.backgroundSize;
    }
    
    @Override
    public Dimension getMinimumSize() {
        return this.backgroundSize;
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        Rectangle bounds = g.getClipBounds();
        int width = this.backgroundSize.width - 1;
        int height = this.backgroundSize.height;
        g.drawImage(this.backgroundImage, 0, 0, width, height, 0, 0, width, height, this);

        int xMax = bounds.x + bounds.width;
        int sourceX = width - BACKGROUND_EDGE_STRIP_WIDTH;
        for (int x = width; x < xMax; x += BACKGROUND_EDGE_STRIP_WIDTH) {
            g.drawImage(this.backgroundImage,
                x, 0, (x + BACKGROUND_EDGE_STRIP_WIDTH), this.backgroundSize.height,
                sourceX, 0, width, this.backgroundSize.height,
                this);
        }
        
        // paint the children on top
        super.paintComponent(g);
    }
}
