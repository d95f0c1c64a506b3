/*
 * Makes the filter key the same value as ServiceKeys.LOOKUP_STORE, so both names address one
 * entry.
 */
package app.core.filter;

import app.core.ServiceKeys;

public interface FilterKeys {

    /**
     * The session's PoiFilters, which SessionSetupListener puts there.
     */
    String FILTERS_KEY = ServiceKeys.LOOKUP_STORE;
}
