package app.core.server;

/**
 * The configuration a tour map is built with (session ServiceKeys.CONFIG_KEY).
 */
public class Config {
}
