/*
 * Assembles a player engine over the sample content in stubs/content and gives tests the registry,
 * session, resource provider and tour context it produced. The constructor builds the
 * configuration from one named URL and the given action pairs, and starts the engine with its
 * plug-ins. It then adds to the session and registry what the player adds later, including a page
 * changer that records every URL it is sent to. context() lays out the objects a page expects, and
 * render() turns a POI id into its page HTML through the item factory of the POI's layer.
 */
package app.web.page;

import app.base.PaprikaMapSupport;
import app.core.AppEnvironment;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.data.tour.TourContext;
import app.core.layer.PoiLayer;
import app.core.server.item.layer.MapLayers;
import app.core.server.item.poi.PoiItem;
import app.core.server.url.UrlBuilder;
import app.eldenor.PageConstants;
import app.eldenor.RoutePageManager;
import app.init.AppKeys;
import app.model.PageRequest;
import app.poinumber.PoiNumberPlugin;
import app.qrcode.plugin.QrCodePlugin;
import app.resources.ItemFactory;
import app.resources.NamedItem;
import app.resources.ObjectArray;
import app.resources.ObjectList;
import app.resources.ResourceProvider;
import app.text.Messages;

import c.a.font.DisplaySettingsInitializer;
import c.a.o.i.b.ItemProvider;
import c.a.poi.PoiInitializer;

import com.briravio.android.APlayer;
import c.a.font.FontConstants;

import core.platform.data.tours.setup.plugins.ToursPlugin;
import core.platform.server.RequestContext;
import core.platform.server.config.ActionMapping;
import core.platform.server.config.AppConfig;
import core.platform.server.config.UrlMapping;
import core.platform.server.engine.impl.EngineImpl;

import d.a.Plugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.robolectric.RuntimeEnvironment;

import web.server.Context;

/**
 * The player's engine on the sample content, with the plug-ins that the pages and actions need,
 * the named URL that shows a POI, and the resource provider loaded as the player session loads
 * it; renders pages the way PoiPageServlet does.
 */
public class PageFixture {

    public final EngineImpl engine;
    public final Context registry;
    public final Session session;
    public final ResourceProvider resources;
    public final TourContext tour;
    /**
     * Every URL the recording page changer is sent to, in order; a page that navigates instead of
     * rendering shows up here.
     */
    public final List<String> pages = new ArrayList<>();

    /**
     * @param actions action names, each followed by the class of its handler
     */
    public PageFixture(String... actions) {
        // The field is static, so the value also holds for every later fixture. The content URL
        // builder below and the URLs the tests expect both derive from it.
        PoiUrlProvider.baseUrl = "content://com.briravio.villagegauloisDLFR.files";
        // Runs inside the engine and reads the session and its environment from the registry, so
        // both must exist before this plug-in does its work.
        Plugin playerSession = context -> {
            Session s = (Session) context.getRegistry().get(ServiceKeys.SESSION);
            File root = new File(((AppEnvironment) s.get(ServiceKeys.ENVIRONMENT)).getDataDirectory());
            // Content URLs are built on this prefix and checked against files under NC in the data
            // directory. ResourcesTest shows that a missing file then gives null unless the check
            // is turned off.
            UrlBuilder urls = new UrlBuilder(PoiUrlProvider.baseUrl + "/NC", new File(root, "NC"));
            PaprikaMapSupport provider = new PaprikaMapSupport() {
                @Override
                public PoiLayer createPoiLayer() {
                    return new PoiLayer();
                }
            };
            provider.load(new ByteArrayInputStream(new byte[0]),
                    new ByteArrayInputStream(new byte[0]), new UrlBuilder(UrlBuilder.ASSETS, null), null, root.getPath());
            // Fixes the text bundle to French, which is why the pages carry labels such as Retour.
            Messages.setLocale(Locale.FRENCH);
            s.put(ServiceKeys.RESOURCES, provider);
            s.put(ServiceKeys.URL_BUILDER_KEY, urls);
        };
        AppConfig config = new AppConfig();
        config.urlMappings = new Vector<>();
        UrlMapping showPoi = new UrlMapping();
        showPoi.name = "URLToShowIFoi";
        showPoi.url = "go?url=getInfoFoi&id=#ID";
        config.urlMappings.add(showPoi);
        config.actions = new Vector<>();
        // Reads the varargs two at a time, a name and then a handler class, so an odd count ends
        // with actions[i + 1] out of bounds.
        for (int i = 0; i < actions.length; i += 2) {
            ActionMapping action = new ActionMapping();
            action.name = actions[i];
            action.className = actions[i + 1];
            config.actions.add(action);
        }
        config.pages = new Vector<>();
        // Content is read from stubs/content, with the Robolectric application as the Android
        // context.
        RequestContext request = new RequestContext("stubs/content", RuntimeEnvironment.getApplication());
        request.config = config;
        // The POI search plug-in is given no POI category provider.
        PoiInitializer poiSearch = new PoiInitializer() {
            @Override
            public ItemProvider createPoiCategory(Session session) {
                return null;
            }
        };
        // The session and registry exist only once the engine is built, so every field below is
        // read back from it rather than made here.
        engine = new EngineImpl(request, new Plugin[] {new ToursPlugin(), poiSearch, new PoiNumberPlugin(),
                new DisplaySettingsInitializer(), playerSession, new QrCodePlugin()});
        registry = engine.getRegistry();
        session = (Session) registry.get(ServiceKeys.SESSION);
        // As PaprikaAppInitializer does when the session is ready.
        session.put(AppKeys.styleKey, Boolean.FALSE);
        // As the player does: where the WebView is sent.
        session.put(APlayer.PAGE_CHANGER, (APlayer.PageChangerHolder) () -> new APlayer.JSPageChanger() {
            // Records the target instead of loading it. goBack and goDelayed do nothing, so only
            // direct navigation shows up in pages.
            public void go(String url) {
                pages.add(url);
            }

            public void goBack() {
            }

            public void goDelayed(String url, int delay) {
            }
        });
        // Read back after the engine has run, this is the provider that playerSession stored. The
        // tour context is the one that all the POI lookups below use.
        resources = (ResourceProvider) session.get(ServiceKeys.RESOURCES);
        tour = session.getTourContext();
        // As PageManagerPlugin does when the session is ready.
        registry.put(PageConstants.name, new RoutePageManager(session));
    }

    /**
     * The objects a page finds in its tag, as PoiPageServlet gives them, for a POI of the layer.
     */
    public ObjectList context(MapLayers layer, Map<String, String> params, Object... more) {
        // The extra objects come first, then the fixed list a page expects, in this order: page
        // manager, font service, resources, layer, content URL builder, tour, its layers, session
        // and the parameters. The parameters are copied into a HashMap because tests pass
        // Collections.emptyMap or singletonMap, which cannot be modified.
        return new ObjectArray(more, new ObjectArray(new Object[] {registry.get(PageConstants.name),
                registry.get(FontConstants.FONT_SERVICE_KEY), resources, layer, session.get(ServiceKeys.URL_BUILDER_KEY),
                tour, tour.getLayers(), session, new HashMap<>(params)}));
    }

    /**
     * The page of the POI, from the item factory of its layer's first type, as IfoiLinkHandler
     * finds it.
     */
    public String render(String id, Map<String, String> params) throws Exception {
        // The id must name a POI of the tour: an unknown id leaves poi null, and getCode then
        // throws.
        PoiItem poi = tour.getPoi(id);
        MapLayers layer = tour.getLayers().getLayer(poi.getCode());
        // The POI's code selects its layer, and the resource item named by the layer's first type
        // renders it; any further types of the layer are not used.
        return render(resources.getItem(layer.getTypes()[0]), poi, context(layer, params));
    }

    public static String render(ItemFactory factory, PageRequest request, ObjectList context) throws Exception {
        // The component must be a NamedItem whose name carries the rendered HTML. A POI that sends
        // the player elsewhere, as the map POI does, yields an empty name.
        return ((NamedItem) factory.createComponent(request, context)).getName();
    }
}
