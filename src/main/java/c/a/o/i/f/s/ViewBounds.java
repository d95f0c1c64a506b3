package c.a.o.i.f.s;

/**
 * The bounds of the view a service works for.
 */
public class ViewBounds {
}
