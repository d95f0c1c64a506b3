/*
 * Decodes a movie's parameter string into a name-to-value map and lets each registered part parse
 * the one parameter it owns. After decode, getParam gives the part for a parameter a part parsed,
 * and the decoded string for any other.
 */
package app.model.movie.parts;

import app.model.movie.DiaporamaArchive;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A movie made of parts, each reading one parameter of the movie's parameter string.
 */
public abstract class AbstractArchive implements DiaporamaArchive {

    public String name;

    private final List<ArchiveComponent> components = new ArrayList<>();

    private final Map<String, Object> params = new HashMap<>();

    public AbstractArchive() {
    }

    /**
     * A copy of the name and the parts, with no parameters read.
     */
    public AbstractArchive(AbstractArchive original) {
        name = original.name;
        for (ArchiveComponent component : original.components) {
            components.add(component.copy());
        }
    }

    public void addComponent(ArchiveComponent component) {
        components.add(component);
    }

    public boolean setName(String name) {
        this.name = name;
        return true;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean decode(String paramString) {
        // Each decode starts from an empty map, so nothing from an earlier string survives.
        params.clear();
        Map<String, String> values = new HashMap<>();
        for (String pair : paramString == null ? new String[0] : paramString.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty name are skipped; a repeated name keeps its last
            // value.
            if (eq > 0) {
                values.put(pair.substring(0, eq), decodeValue(pair.substring(eq + 1)));
            }
        }
        // Plain values go in first and parts that parse replace their own entries, e.g.
        // 'nPauseImage=5' ends up mapped to its PauseImageComponent.
        params.putAll(values);
        // Parts run in the order added, and decode stops at the first one that is required and
        // missing or that fails to parse; entries stored before that stay in the map.
        for (ArchiveComponent component : components) {
            String value = values.get(component.paramName);
            if (value == null) {
                if (!component.optional) {
                    return false;
                }
            } else if (component.parse(value)) {
                params.put(component.paramName, component);
            } else {
                return false;
            }
        }
        return true;
    }

    private static String decodeValue(String value) {
        try {
            // Decodes %xx escapes and '+' as a space, e.g. 'La%20porte' gives 'La porte'; a
            // malformed escape leaves the value as it came.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    @Override
    public Object getParam(String name) {
        return params.get(name);
    }
}
