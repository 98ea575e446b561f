/*
 * Gives static access to localized strings, numbers and image icons through one shared
 * EncoderBundle created on first use.
 */
package com.zalsalin.dma8plus.setup.resource;

import com.zalsalin.cinemasetup.resource.DResourceBundle;

import java.io.FileNotFoundException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

public class EncoderBundle extends DResourceBundle {
    /**
     * Bundle base name and image folder passed to DResourceBundle.
     */
    private static String ENCODER_BUNDLE = "com.zalsalin.dma8plus.setup.resource.EncoderBundle";
    private static String ENCODER_IMAGES = "images/";
    private static EncoderBundle singletonBundle = null;

    public EncoderBundle() {
        super(ENCODER_BUNDLE, ENCODER_IMAGES);
    }

    public static String getLabel(String tag) {
        initBundle();
        return singletonBundle.getBundle(Locale.getDefault()).getString(tag);
    }

    public static int getInt(String tag) {
        initBundle();
        // Integer.parseInt throws NumberFormatException if the stored text is not an integer.
        return Integer.parseInt(singletonBundle.getBundle(Locale.getDefault()).getString(tag));
    }

    public static double getDouble(String tag) {
        initBundle();
        return Double.parseDouble(singletonBundle.getBundle(Locale.getDefault()).getString(tag));
    }

    /**
     * Returns null when the image file is not found, after logging a warning.
     */
    public static ImageIcon getImage(String tag) {
        initBundle();
        ImageIcon returnImage = null;

        try {
            returnImage = singletonBundle.getImageIcon(tag);
        } catch (FileNotFoundException exception) {
            Logger.getLogger(EncoderBundle.class.getName()).log(Level.WARNING, exception.getMessage(), exception);
        }

        return returnImage;
    }

    /**
     * Every static accessor calls this first, so the shared instance exists before it is used.
     */
    private static void initBundle() {
        if (singletonBundle == null)
            singletonBundle = new EncoderBundle();
    }
}
