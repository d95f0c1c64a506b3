/*
 * A predicate over layer codes; true keeps that layer in the search.
 */
package c.a.o.i.c;

/**
 * Says which layers a search keeps.
 */
public interface CategoryFilter {

    boolean accept(int catId);
}
