/*
 * Untyped Vectors whose elements EngineImpl's constructor casts to UrlMapping, ActionMapping and
 * PageMapping, so an element of another type fails with ClassCastException.
 */
package core.platform.server.config;

import java.util.Vector;

/**
 * The engine's configuration: named URLs (UrlMapping), plug-ins in start order, action classes
 * (ActionMapping) and page paths (PageMapping).
 */
public class AppConfig {
    public Vector urlMappings;
    public Vector handlers;
    public Vector actions;
    public Vector pages;
}
