package app.qrcode;

import app.core.Session;
import app.core.util.KeyGenerator;

/**
 * Storage keys for settings and accessors for the qr-code system.
 */
public interface QrCodeKeys {
  /**
   * Key to store a qr-code provider in the service container.
   */
  String typeKey = KeyGenerator.newKey();
  /**
   * Key to retrieve a qr-code provider from a {@link Session}.
   */
  Session.Key keyHandle = new Session.Key();

  String secondaryKey = KeyGenerator.newKey();

  /**
   * Key of the player's qr-code scanner in the service container.
   */
  String SCANNER = KeyGenerator.newKey();
}
