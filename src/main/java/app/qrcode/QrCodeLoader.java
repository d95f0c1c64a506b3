package app.qrcode;

import app.core.Session;

/**
 * Interface of providers for qr-codes.
 */
public interface QrCodeLoader {

  /**
   * Prepares the qr-code service.
   *
   * @param session The user session.
   * @return <code>true</code> if it is safe to use the service.
   */
  boolean load(Session session);

}
