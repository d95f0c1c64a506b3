/*
 * Tests how EngineImpl dispatches in-app URLs. Each engine is built from an AppConfig with three
 * actions (goBack, go and getInfoFoi, the last served by Page), one URL mapping and the plug-ins
 * given. The player plug-in puts a page changer into the session, and that changer records in
 * pages where the WebView would be sent, so tests can check what go and goBack send. Other tests
 * cover error answers, the order in which plug-ins start and when the session reports ready.
 */
package core.platform.server.engine.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.attributes.AppAttributeKeys;
import app.core.ServiceKeys;
import app.core.Session;
import app.page.GoPageServlet;
import app.page.GoServlet;
import app.poinumber.NumberStore;
import app.poinumber.PoiNumberPlugin;
import app.qrcode.QrCodeKeys;
import app.qrcode.QrCodeLoader;
import app.qrcode.plugin.QrCodePlugin;

import com.briravio.android.APlayer;

import core.platform.server.Dispatcher;
import core.platform.server.RequestContext;
import core.platform.server.config.ActionMapping;
import core.platform.server.config.AppConfig;
import core.platform.server.config.PageMapping;
import core.platform.server.config.UrlMapping;

import d.a.Plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import web.server.Context;
import web.server.http.HttpHandler;
import web.server.http.Request;
import web.server.http.Response;

@RunWith(RobolectricTestRunner.class)
public class EngineImplTest {

    /**
     * A fresh root folder per test serves as the engine's data folder.
     */
    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    /** Where the player's WebView was sent. */
    private final List<String> pages = new ArrayList<>();

    /** Puts the player's page changer into the session, as the player does. */
    private final Plugin player = context -> ((Session) context.getRegistry().get(ServiceKeys.SESSION))
            .put(APlayer.PAGE_CHANGER, (APlayer.PageChangerHolder) () -> new APlayer.JSPageChanger() {
                // Each go appends, so pages.get(0) is the first page sent and get(1) the second.
                public void go(String url) {
                    pages.add(url);
                }

                // goBack and goDelayed record nothing, so pages holds only what was sent through
                // go.
                public void goBack() {
                }

                public void goDelayed(String url, int delay) {
                }
            });

    /** A page: its HTML names its id. */
    public static class Page extends HttpHandler {
        @Override
        public void service(Request req, Response resp) {
            // For id=7 this answers "<html>7</html>", so a response shows which page was served.
            resp.getWriter().write("<html>" + req.getParameter("id") + "</html>");
        }
    }

    /** Builds the engine from an AppConfig filled the way APlayerImpl.configureRequestContext does. */
    private EngineImpl engine(String rootPath, Plugin... plugins) {
        AppConfig config = new AppConfig();
        config.urlMappings = new Vector<>();
        UrlMapping urlMapping = new UrlMapping();
        // The template with #ID under this name comes back as the session parameter URLToShowIFoi,
        // as the last test checks.
        urlMapping.name = "URLToShowIFoi";
        urlMapping.url = "go?url=getInfoFoi&id=#ID";
        config.urlMappings.add(urlMapping);
        config.handlers = new Vector<>(Arrays.asList(plugins));
        config.actions = new Vector<>();
        config.pages = new Vector<>();
        // Each pair is an action name and its handler class; every action also gets a PageMapping
        // whose path is "/" plus the name.
        String[][] actions = {{"goBack", GoPageServlet.class.getName()}, {"go", GoServlet.class.getName()},
                {"getInfoFoi", Page.class.getName()}};
        for (String[] action : actions) {
            ActionMapping mapping = new ActionMapping();
            mapping.name = action[0];
            mapping.className = action[1];
            config.actions.add(mapping);
            PageMapping page = new PageMapping();
            page.name = action[0];
            page.path = "/" + action[0];
            config.pages.add(page);
        }
        RequestContext request = new RequestContext(rootPath, RuntimeEnvironment.getApplication());
        // hasShare=0 becomes a session parameter, which the last test checks.
        request.params.put("hasShare", "0");
        request.config = config;
        // Plug-ins are passed in the order given, and the last test shows that this is the order
        // in which they start.
        return new EngineImpl(request, (Plugin[]) config.handlers.toArray(new Plugin[0]));
    }

    @Test
    public void goAnswersNothingAndSendsThePlayerToTheUrlWithATimestamp() {
        EngineImpl engine = engine(root.getRoot().getPath(), player);
        // The time is taken before dispatch so the TS that go appends can be checked as no
        // earlier.
        long before = System.currentTimeMillis();

        // Dispatched without the Dispatcher.BASE_URL prefix; the second call below uses the
        // prefix, and both are handled.
        Response resp = engine.dispatch("go?url=getInfoFoi&id=7");

        assertEquals("", resp.getBody());
        assertEquals("text/plain", resp.getContentType());
        // go turns url=getInfoFoi&id=7 into "getInfoFoi?id=7&TS=<millis>": the parameter after url
        // joins the action with '?', then a timestamp is appended.
        String[] sent = pages.get(0).split("&TS=");
        assertEquals("getInfoFoi?id=7", sent[0]);
        assertTrue(Long.parseLong(sent[1]) >= before);

        // Here the url value is percent-encoded and carries its own query; the request's TS=5 is
        // replaced by a current timestamp, which the pattern requires to be at least six digits,
        // and lang=fr is kept after it.
        engine.dispatch(Dispatcher.BASE_URL + "/go?url=getInfoFoi%3Fid%3D3&TS=5&lang=fr");
        assertTrue(pages.get(1), pages.get(1).matches("getInfoFoi\\?id=3&TS=\\d{6,}&lang=fr"));
    }

    @Test
    public void goBackReturnsToThePreviousPageMarkedWithGb() {
        EngineImpl engine = engine(root.getRoot().getPath(), player);
        // The first page is dispatched directly so that it is in the history; then go sends the
        // player to id=2, and dispatching that URL makes it the current page.
        engine.dispatch("getInfoFoi?id=1");
        engine.dispatch("go?url=getInfoFoi&id=2");
        engine.dispatch(pages.get(0));

        // goBack answers with an empty body and sends the player to the previous page, id=1,
        // marked with gb=1.
        assertEquals("", engine.dispatch("goBack").getBody());
        assertEquals("getInfoFoi?id=1&gb=1", pages.get(1));

        engine.dispatch("goBack");
        // With no earlier page left, goBack sends the player to getHomePage with gb=1.
        assertEquals("getHomePage&gb=1", pages.get(2));
    }

    @Test
    public void unknownActionsAndFailingHandlersGiveErrorAnswers() {
        // Built without plug-ins, so the session has no page changer.
        EngineImpl engine = engine(root.getRoot().getPath());
        Response unknown = engine.dispatch("getNothing?id=1");
        assertTrue(unknown.isError());
        // The error body names the unknown action.
        assertTrue(unknown.getBody().contains("getNothing"));

        // No player has put a page changer into the session: "go" fails inside its handler.
        Response failed = engine.dispatch("go?url=getInfoFoi&id=7");
        assertTrue(failed.isError());

        // A root folder that does not exist gives an error whose body starts with "Can not access
        // the data", even for a go request.
        Response noStorage = engine(new File(root.getRoot(), "absent").getPath()).dispatch("go?url=x");
        assertTrue(noStorage.isError());
        assertTrue(noStorage.getBody().startsWith("Can not access the data"));
    }

    @Test
    public void pluginsStartInOrderAndTheReadySessionSeesWhatTheyRegistered() {
        List<String> seen = new ArrayList<>();
        // The listener runs only once the session is ready; the checks inside it pass only if the
        // services of plug-ins started later are registered by then.
        Plugin first = context -> {
            seen.add("first");
            Session session = (Session) context.getRegistry().get(ServiceKeys.SESSION);
            session.addListener(s -> {
                Context registry = (Context) s.get(ServiceKeys.SERVICE_REGISTRY);
                seen.add("ready");
                assertTrue(registry.get(AppAttributeKeys.NUMBER_STORE) instanceof NumberStore);
                assertTrue(registry.get(QrCodeKeys.typeKey) instanceof QrCodeLoader);
                assertEquals("go?url=getInfoFoi&id=#ID", s.getParameter("URLToShowIFoi"));
                assertTrue(s.hasParameterValue("hasShare", "0"));
                assertTrue(s.getContext() instanceof Application);
            });
        };
        // Records "last too early" if PoiNumberPlugin, which starts before it, had not yet
        // registered the NumberStore.
        Plugin last = context -> seen.add(
                context.getRegistry().get(AppAttributeKeys.NUMBER_STORE) == null ? "last too early" : "last");

        engine(root.getRoot().getPath(), first, new PoiNumberPlugin(), new QrCodePlugin(), last);

        // "ready" comes after "last": session listeners run only once every plug-in has started,
        // not when they are added.
        assertEquals(Arrays.asList("first", "last", "ready"), seen);
    }
}
