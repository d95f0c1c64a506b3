package app.resources;

import app.model.movie.DiaporamaArchive;
import app.core.server.url.UrlBuilder;
import app.text.Messages;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract resource provider for movies.
 * <p>
 * Holds the available movies by name and registers the default diaporama movie when loaded.
 * </p>
 */
public abstract class MovieResources extends LocalizedResources {

    /**
     * Movies keyed by name, without extension.
     */
    public Map movies;

    /**
     * Constructor.
     */
    public MovieResources() {
        movies = new HashMap();
    }

    public DiaporamaArchive findMovie(String name) {
        if (name == null) {
            return null;
        }
        // strip extensions if any...
        if (name.endsWith(".swf")) {
            // Only ".swf" is stripped, so "diaporama.swf" and "diaporama" find the same entry.
            name = name.substring(0, name.length() - 4);
        }
        DiaporamaArchive movie = (DiaporamaArchive) movies.get(name);
        if (movie == null) {
            return null;
        }
        // Callers get a copy and never the registered instance.
        return movie.copy();
    }

    /**
     * Loads a new list of items in the repository.
     */
    @Override
    public void readResources(InputStream input, InputStream fallbackInput, UrlBuilder config, List items, String basePath) {
        // The base load runs first; the default movie then replaces any entry with the same name.
        super.readResources(input, fallbackInput, config, items, basePath);
        // Loads default movies
        DiaporamaArchive diaporama = new DiaporamaMovie();
        movies.put(diaporama.getName(), diaporama);
        Messages.register(this);
    }
}
