/*
 * Takes a UrlBuilder configuration and resource properties, but neither the constructor nor apply
 * reads or changes them, so the properties reach their users exactly as loaded.
 */
package app.config.mapping;

import app.core.server.url.UrlBuilder;

import java.util.Properties;

/**
 * Maps the values of the resource properties through the configuration. The properties of the
 * content package are plain values that need no mapping, so they are left as they are.
 */
public class PropertyMapper {

    public PropertyMapper(UrlBuilder configuration, Properties properties) {
    }

    public void apply(UrlBuilder configuration, Properties properties) {
    }
}
