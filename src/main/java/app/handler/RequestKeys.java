/*
 * Keys shared by the handlers and the session setup, each made by KeyGenerator once when the
 * interface initializes; refer to the constants, not to copied strings.
 */
package app.handler;

import app.core.util.KeyGenerator;

public abstract interface RequestKeys
{
  public static final String SESSION_CONTEXT_KEY = KeyGenerator.newKey();

  public static final String TILE_KEY = KeyGenerator.newKey();

  public static final String RENDER_KEY = KeyGenerator.newKey();

  public static final String PAGE_KEY = KeyGenerator.newKey();

  public static final String LINK_KEY = KeyGenerator.newKey();

  public static final String HIGHLIGHT_KEY = KeyGenerator.newKey();

  public static final String CATEGORY_KEY = KeyGenerator.newKey();
}
