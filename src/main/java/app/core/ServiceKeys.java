/*
 * Holds the keys under which services and values are stored in the registry and the session; as
 * interface fields they are public, static and final. Every key except defaultTemplateKey is made
 * by KeyGenerator.newKey when the interface is first initialized, so code must use these constants
 * rather than rebuild a key's text. defaultTemplateKey is the fixed name "URLToShowIFoi", the
 * named URL that QrScanResultAction asks the session for.
 */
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
    /**
     * Session.getTourContext casts the value stored under this key to TourContext, so only a
     * TourContext may be stored here.
     */
    String TOUR_CONTEXT = KeyGenerator.newKey();
    /**
     * Session.getTracker casts the value stored under this key to LocationTracker.
     */
    String TRACKER = KeyGenerator.newKey();
    String TOUR = KeyGenerator.newKey();
    String LOCALE = KeyGenerator.newKey();
    String RESULTS = KeyGenerator.newKey();
    String RESOURCES = KeyGenerator.newKey();
    String URL_BUILDER_KEY = KeyGenerator.newKey();

    // the map (MapTools.install)
    String VIEW_REGISTRY = KeyGenerator.newKey();
    String MAIN_VIEW_ID = KeyGenerator.newKey();
    String DEFAULT_MAP_ID = KeyGenerator.newKey();
    String ZOOM_LEVELS = KeyGenerator.newKey();
    String MAIN_LAYERS = KeyGenerator.newKey();
    String SECOND_LAYERS = KeyGenerator.newKey();
    String LAYER_RENDERER = KeyGenerator.newKey();
    String TILE_CACHE = KeyGenerator.newKey();
    String LABEL_CACHE = KeyGenerator.newKey();
    String ICON_CACHE = KeyGenerator.newKey();
    String REQUEST_TIMES = KeyGenerator.newKey();
    String LAST_REQUEST_TIME = KeyGenerator.newKey();
    String REPOSITORY = KeyGenerator.newKey();
    String CLUSTERER = KeyGenerator.newKey();
    String SVG_LAYER = KeyGenerator.newKey();
    String ITEM_FACTORY = KeyGenerator.newKey();
    String CONFIG_KEY = KeyGenerator.newKey();
    String RESTRICTIONS = KeyGenerator.newKey();
    String LOOKUP_STORE = KeyGenerator.newKey();
    String DEFAULT_ICONS = KeyGenerator.newKey();

    // the AR view's POI categories (core.app.model.PoiFilter)
    String POI_FILTER = KeyGenerator.newKey();

    // the player session's handler of the engine's messages (core.platform.model.ResponseHandler)
    String RESPONSE_HANDLER = KeyGenerator.newKey();

    // the page of a selected POI (AbstractPoiPage): the engine's named URLs as templates, the
    // template of the page that shows a POI, the client's configuration, the analytics tracker,
    // the PoiFinder's texts, the user's geolocation
    String templatesKey = KeyGenerator.newKey();
    /**
     * A fixed text rather than a generated key, so it can match a launch parameter or named URL
     * read through Session.getParameter.
     */
    String defaultTemplateKey = "URLToShowIFoi";
    String clientConfigKey = KeyGenerator.newKey();
    String trackerKey = KeyGenerator.newKey();
    String i18nKey = KeyGenerator.newKey();
    String geolocation = KeyGenerator.newKey();

    // the engine's page states (RoutesHandler), and the state of the page history among them
    String stateMap = KeyGenerator.newKey();
    String pageState = KeyGenerator.newKey();
}
