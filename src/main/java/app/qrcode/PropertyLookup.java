package app.qrcode;

/**
 * Interface of providers allowing to perform
 * a lookup for a qr-code.
 */
public interface PropertyLookup {
  /**
   * Performs a lookup for the identifier of the qr-code.
   *
   * @param qrCode The  qr code identifier.
   * @return The system identifier for the qr code.
   * <code>null</code> if the identifier cannot be resolved.
   */
  String lookup(String qrCode);

}
