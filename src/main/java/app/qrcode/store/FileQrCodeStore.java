/*
 * Loads qr-code mappings from qrCode.properties in the data directory and resolves codes through
 * them. load must run before lookup, because it creates both property sets. It also builds an
 * inverted copy that maps values back to keys.
 */
package app.qrcode.store;

import app.core.AppEnvironment;
import app.core.ServiceKeys;
import app.core.Session;

import app.qrcode.PropertyLookup;
import app.qrcode.QrCodeLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class FileQrCodeStore implements QrCodeLoader, PropertyLookup {

  public Properties qrCodeProps;
  public Properties inverseProps;

  /**
   * Swaps keys and values of the given properties.
   */
  public static Properties invert(Properties p) {
    Properties inverted = new Properties();

    Enumeration<Object> keys = p.keys();

    while(keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      // If two keys share a value, the key enumerated last wins, so the inverse can hold fewer
      // entries than the source.
      inverted.put(p.getProperty(key), key);
    }

    return inverted;
  }

  @Override
  public boolean load(Session session) {
    AppEnvironment env = (AppEnvironment)session.get(ServiceKeys.ENVIRONMENT);

    File propsFile = new File(env.getDataDirectory() + "/qrCode.properties");

    // A missing file is created empty so the read below finds it. If creation fails, the error is
    // printed and loading continues with empty properties.
    if (!propsFile.exists()) {
      try {
        propsFile.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    qrCodeProps = new Properties();
    try (FileInputStream in = new FileInputStream(env.getDataDirectory() + "/qrCode.properties")) {
      qrCodeProps.load(in);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    inverseProps = invert(qrCodeProps);

    return true;
  }

  @Override
  public String lookup(String qrCode) {
    return qrCodeProps.getProperty(qrCode);
  }
}
