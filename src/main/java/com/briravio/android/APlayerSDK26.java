/*
 * Adds, for Android 8 and later, the plug-in that readies a player session when the engine starts
 * it. In onInit it keeps the plug-in context's registry, loads a resource provider made by the
 * subclass from the content path, sets the texts' locale, and puts the provider and a URL builder
 * for the content's "NC" folder into the session. It then registers the subclass's response
 * handler, so pages are answered only after onInit has run. The class is an inner class, so each
 * session belongs to one player instance.
 */
package com.briravio.android;

import app.core.ServiceKeys;
import app.core.Session;
import app.core.layer.PoiLayer;
import app.core.model.content.path.ContentPath;
import app.core.server.url.UrlBuilder;
import app.resources.ResourceProvider;
import app.text.Messages;
import app.web.page.PoiUrlProvider;

import core.platform.model.ResponseHandler;

import d.a.Plugin;
import d.a.PluginContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Locale;

import web.server.Context;

/**
 * The player on Android 8 and later, with its player session.
 */
public abstract class APlayerSDK26 extends APlayerSDK17 {

    /**
     * The plug-in that sets the player's session up: its resource provider (the pages, the
     * texts), the builder of the content's URLs, the handler of the engine's messages, and the
     * session's POI layer.
     */
    public abstract class BasePlayerSession implements Plugin {

        private final ContentPath contentPath;
        /**
         * Made with the session and kept for its whole life; getPoiLayer always returns this same
         * layer.
         */
        private final PoiLayer poiLayer = new PoiLayer();
        /**
         * Null until onInit runs, so getServerContext returns null before the session is started.
         */
        private Context registry;

        public BasePlayerSession(ContentPath contentPath) {
            this.contentPath = contentPath;
        }

        @Override
        public void onInit(PluginContext context) {
            // Kept for getServerContext; the session and locale are also read from this registry.
            registry = context.getRegistry();
            Session session = (Session) registry.get(ServiceKeys.SESSION);
            File root = new File(contentPath.getPath());
            ResourceProvider provider = createResourceProvider(registry);
            // The provider gets empty streams for its first two inputs, an assets URL builder and
            // the content root's path.
            provider.load(new ByteArrayInputStream(new byte[0]), new ByteArrayInputStream(new byte[0]),
                    new UrlBuilder(UrlBuilder.ASSETS, null), null, root.getPath());
            // Set before the provider is published, so texts read through it already use the
            // registry's locale.
            Messages.setLocale((Locale) registry.get(ServiceKeys.LOCALE));
            session.put(ServiceKeys.RESOURCES, provider);
            // Content URLs map to PoiUrlProvider.baseUrl + "/NC" on the web side and to the NC
            // folder under the content root on disk.
            session.put(ServiceKeys.URL_BUILDER_KEY, new UrlBuilder(PoiUrlProvider.baseUrl + "/NC", new File(root, "NC")));
            // Registered last, so messages reach a handler only once the resources and URL builder
            // are in the session.
            registry.put(ServiceKeys.RESPONSE_HANDLER, createResponseHandler(true, session));
        }

        public abstract ResponseHandler createResponseHandler(boolean forActions, Session session);

        public abstract ResourceProvider createResourceProvider(Context registry);

        /**
         * Tells the players' sessions apart.
         */
        public abstract int getIdentifier();

        /**
         * The registry the session was started in.
         */
        public Object getServerContext() {
            // The same registry object onInit received, not a copy.
            return registry;
        }

        /**
         * What a page asked along with a message: the page to show.
         */
        public void handleClientMessage(String message) {
            navigator.go(message);
        }

        public PoiLayer getPoiLayer() {
            return poiLayer;
        }
    }
}
