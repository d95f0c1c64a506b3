package app.core.platform.content;

import app.model.PageRequest;

/**
 * What an alert page is asked for.
 */
public interface PageInfo extends PageRequest {
}
