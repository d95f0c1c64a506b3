/*
 * Each call returns a new DisplaySettings; the registry argument is not used.
 */
package c.a.font;

import web.server.Context;

/**
 * Registers the player's DisplaySettings as its font manager.
 */
public class DisplaySettingsInitializer extends FontManagerInitializer {

    @Override
    public DisplaySettings createFontManager(Context serviceRegistry) {
        return new DisplaySettings();
    }
}
