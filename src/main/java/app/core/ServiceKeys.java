package app.core;

import app.core.util.KeyGenerator;

/**
 * Keys of the services in the registry and in the session.
 */
public interface ServiceKeys {

    String SESSION = KeyGenerator.newKey();
    String SERVICE_REGISTRY = KeyGenerator.newKey();
    String ENVIRONMENT = KeyGenerator.newKey();
    String RESPONDER_KEY = KeyGenerator.newKey();
    String SUSPENDABLE = KeyGenerator.newKey();
    String TOUR_CONTEXT = KeyGenerator.newKey();
    String TRACKER = KeyGenerator.newKey();
    String TOUR = KeyGenerator.newKey();
    String LOCALE = KeyGenerator.newKey();
    String RESULTS = KeyGenerator.newKey();
    String RESOURCES = KeyGenerator.newKey();
    String URL_BUILDER_KEY = KeyGenerator.newKey();
}
