/*
 * Two keys shared by the registry and the session; Session.isPoiNumberMode treats any non-null
 * value under FOI_LIST_KEY as POI-number mode being on.
 */
package app.attributes;

import app.core.util.KeyGenerator;

/**
 * Keys of the POI number store: in the session (FOI_LIST_KEY) and in the registry (NUMBER_STORE).
 */
public interface AppAttributeKeys {

    String FOI_LIST_KEY = KeyGenerator.newKey();
    String NUMBER_STORE = KeyGenerator.newKey();
}
