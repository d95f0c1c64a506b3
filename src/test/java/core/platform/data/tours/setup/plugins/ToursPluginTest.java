/*
 * Starts ToursPlugin, a POI initializer, PoiNumberPlugin and PageManagerPlugin through EngineImpl,
 * on a copy of stubs/content in a temporary folder. start() builds the engine and keeps its
 * registry and session, and the tests read the plug-ins' services back from that registry by key.
 * A test may change launchParameters and call start() again, which gives a new engine on the same
 * copied files.
 */
package core.platform.data.tours.setup.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import app.attributes.AppAttributeKeys;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.data.tour.TourContext;
import app.core.data.tour.TourException;
import app.core.server.item.query.ItemQuery;
import app.core.server.item.query.TagFilters;
import app.core.server.item.result.ResultSet;
import app.eldenor.PageConstants;
import app.eldenor.PageManager;
import app.eldenor.PageManagerPlugin;
import app.poinumber.NumberStore;
import app.poinumber.PoiNumberPlugin;

import c.a.o.h.SearchRequest;
import c.a.o.i.b.ItemProvider;
import c.a.poi.PoiInitializer;
import c.a.poi.PoiSearchHelper;

import core.platform.server.RequestContext;
import core.platform.server.config.AppConfig;
import core.platform.server.engine.impl.EngineImpl;

import d.a.Plugin;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import web.server.Context;

/**
 * The data plug-ins of APlayerImpl's list, started by the engine on the sample content.
 */
@RunWith(RobolectricTestRunner.class)
public class ToursPluginTest {

    /**
     * Each test gets its own root folder, so the copied content and anything the engine writes
     * there never carry over to another test.
     */
    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    private Context registry;
    private Session session;
    private final Map<String, String> launchParameters = new HashMap<>();

    @Before
    public void startOnTheSampleContent() throws Exception {
        // The path is relative to the working directory; if stubs/content is absent there,
        // listFiles gives null and the loop throws before any test runs.
        for (File file : new File("stubs/content").listFiles()) {
            Files.copy(file.toPath(), new File(root.getRoot(), file.getName()).toPath());
        }
        start();
    }

    private void start() {
        // Only the handlers are filled; the other lists are set empty rather than left null.
        AppConfig config = new AppConfig();
        config.urlMappings = new Vector<>();
        config.actions = new Vector<>();
        config.pages = new Vector<>();
        config.handlers = new Vector<>();
        // toArray keeps the Vector's order, so this is the order in which the handlers are handed
        // to the engine below.
        config.handlers.add(new ToursPlugin());
        // The anonymous subclass supplies no category provider, so no POI category comes from it.
        config.handlers.add(new PoiInitializer() {
            @Override
            public ItemProvider createPoiCategory(Session session) {
                return null;
            }
        });
        config.handlers.add(new PoiNumberPlugin());
        config.handlers.add(new PageManagerPlugin());
        RequestContext request = new RequestContext(root.getRoot().getPath(), RuntimeEnvironment.getApplication());
        // On the first start the map is empty; a test fills it before calling start() again.
        request.params.putAll(launchParameters);
        request.config = config;
        // The registry holds what each plug-in registered, and the tests read it back by key; the
        // session is one of its entries.
        registry = new EngineImpl(request, (Plugin[]) config.handlers.toArray(new Plugin[0])).getRegistry();
        session = (Session) registry.get(ServiceKeys.SESSION);
    }

    /** The first item of the type, found the way WelcomeServlet and PaprikaAppInitializer query. */
    private String first(final int type) throws Exception {
        // Both methods match only the given type id; the query built from the session's category
        // filter then keeps items of that type, so 700 gives the welcome item.
        TagFilters.Predicate filter = new TagFilters.Predicate() {
            @Override
            public boolean accepts(int id) {
                return id == type;
            }

            @Override
            public boolean excludes(int id) {
                return id == type;
            }
        };
        ItemQuery query = session.getCategoryFilter().createQuery();
        query.getFilters().add(filter, true);
        ResultSet found = session.getTourContext().query(query);
        // Gives null when nothing matches, as for 999; otherwise the id of the first item in the
        // result's iteration order.
        return found.size() == 0 ? null : found.iterator().next().getId();
    }

    @Test
    public void theTourContextFindsTheWelcomeItemAndTheTrack() throws Exception {
        assertEquals("700-accueil", first(700));
        assertEquals("1200-trace", first(1200));
        assertNull(first(999));
        TourContext tours = session.getTourContext();
        // An unknown id throws TourException rather than giving null.
        assertEquals("Le tour des remparts", tours.getPoi("4-porte").getParcoursTitle());
        assertThrows(TourException.class, () -> tours.getPoi("nothing"));
    }

    @Test
    public void thePageManagerListsTheToursTheLaunchAllows() throws Exception {
        PageManager pages = (PageManager) registry.get(PageConstants.name);
        assertEquals(List.of("53-remparts", "53-marche"), List.of(pages.getPages()));
        // The index "1" of 4-porte is the same code that the NumberStore maps back to it in
        // another test.
        assertEquals("1", pages.getIndex("4-porte", session));
        // Tours only for the visitors a launch parameter lets in: pu.<tour>=1.
        launchParameters.put("oawap", "1");
        // start() builds a new engine and replaces registry and session, so the PageManager read
        // next sees only the restricted launch.
        launchParameters.put("pu.53-marche", "1");
        start();
        assertEquals(List.of("53-marche"), List.of(((PageManager) registry.get(PageConstants.name)).getPages()));
    }

    @Test
    public void theNumberStoreMapsATourCodeToItsPoi() {
        NumberStore numbers = (NumberStore) registry.get(AppAttributeKeys.NUMBER_STORE);
        // Codes belong to one tour: "1" gives 4-porte in 53-remparts but null in 53-marche, and
        // the unknown code "9" also gives null.
        assertEquals("4-porte", numbers.getNumber("1", "53-remparts"));
        assertEquals("7-puits", numbers.getNumber("4", "53-remparts"));
        assertNull(numbers.getNumber("9", "53-remparts"));
        assertNull(numbers.getNumber("1", "53-marche"));
    }

    @Test
    public void aPoiSearchAroundAPositionGivesTheNearPoisNearestFirst() throws Exception {
        // The search helper is read from the registry under the key "POI_ISP".
        PoiSearchHelper search = (PoiSearchHelper) registry.get("POI_ISP");
        // 10 m from the start of the ramparts tour, 20 m from the gate, 32 m from the old photo;
        // the north tower (400 m) lies beyond the radius of 300 m.
        assertEquals(List.of("53-remparts", "4-porte", "151-photo"), ids(search.createRequest(300, -1, null), 3));
        // With a limit of 99 every result is read, which shows the tower is really outside the
        // radius and not just cut off by the limit of three.
        assertEquals(-1, ids(search.createRequest(300, -1, null), 99).indexOf("6-tour-nord"));
        // The tours' layer left out, two results at most.
        assertEquals(List.of("4-porte", "151-photo"), ids(search.createRequest(300, 2, new int[] {53}), 99));
    }

    private static List<String> ids(SearchRequest request, int max) throws Exception {
        // Every search starts from the same point, the one the distances in the comments above are
        // measured from.
        ResultSet near = request.search(261610, 6249450);
        List<String> ids = new ArrayList<>();
        // Stops at the result's size or at max, whichever comes first, so a max of 99 reads every
        // result here.
        for (int i = 0; i < near.size() && i < max; i++) {
            ids.add(near.get(i).getId());
        }
        return ids;
    }
}
