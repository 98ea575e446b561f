package com.zalsalin.cinemasetup.resource;

import java.io.FileNotFoundException;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * A resource bundle with an images folder beside it, in which a tag's text names an image file.
 */
public class DResourceBundle {
  private final String m_bundleName;
  private final String m_imagesFolder;

  /**
   * @param bundleName the bundle's full name, such as "com.example.resource.Bundle".
   * @param imagesFolder the images folder, relative to the bundle's package, ending with '/'.
   */
  public DResourceBundle(String bundleName, String imagesFolder) {
    m_bundleName = bundleName;
    m_imagesFolder = imagesFolder;
  }

  public ResourceBundle getBundle(Locale locale) {
    return ResourceBundle.getBundle(m_bundleName, locale);
  }

  public ImageIcon getImageIcon(String tag) throws FileNotFoundException {
    String packagePath =
        m_bundleName.substring(0, m_bundleName.lastIndexOf('.') + 1).replace('.', '/');
    String path = packagePath + m_imagesFolder + getBundle(Locale.getDefault()).getString(tag);
    URL url = DResourceBundle.class.getClassLoader().getResource(path);
    if (url == null) {
      throw new FileNotFoundException("Image " + path + " not found");
    }
    return new ImageIcon(url);
  }
}
