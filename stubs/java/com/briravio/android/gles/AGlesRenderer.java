package com.briravio.android.gles;

/**
 * Stand-in for the GL map library's renderer base.
 */
public abstract class AGlesRenderer {

    /**
     * The activity that shows a renderer: it opens the pages the map's clicks lead to.
     */
    public interface Host {
        /**
         * @param url an in-app page, "action?query"
         */
        void go(String url);
    }

    protected Host host;
}
