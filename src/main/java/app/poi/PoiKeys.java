package app.poi;

import app.core.Session;
import app.core.util.KeyGenerator;

/**
 * Keys for implicit parameters of the tour application.
 */
public interface PoiKeys {
  /**
   * Key to store and retrieve the POI search controller from a container.
   */
  String poiKey = KeyGenerator.newKey();

  /**
   * Key of the search POI.
   */
  Session.Key searchKey = new Session.Key();

  /**
   * Key to store and retrieve the search engine from a session.
   */
  Session.Key resultKey = new Session.Key();

  /**
   * Like the keys above, these are created once, when the interface is initialized.
   */
  Session.Key sessionKey = new Session.Key();

  Session.Key errorKey = new Session.Key();
}
