/*
 * POI search filters: IdFilter excludes a layer code by scanning its array, and a null array
 * excludes nothing.
 */
package c.a.o.i.g;

/**
 * Filters of POI searches.
 */
public class ItemFilters {

    /**
     * Leaves out the POIs of the given layer codes; null leaves out none.
     */
    public static class IdFilter {

        private final int[] ids;

        public IdFilter(int[] ids) {
            this.ids = ids;
        }

        public boolean excludes(int code) {
            // The null test sits in the loop condition, so a null array ends the scan at once and
            // returns false.
            for (int i = 0; ids != null && i < ids.length; i++) {
                if (ids[i] == code) {
                    return true;
                }
            }
            return false;
        }
    }
}
