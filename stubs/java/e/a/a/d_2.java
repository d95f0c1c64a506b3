package e.a.a;

/**
 * Stand-in for the XML data-binding runtime's unmarshaller of one element (obfuscated as e.a.a.d_2).
 */
public interface d_2 {
    /** Reads the element the context is at into target, or into a new object when target is null. */
    Object a(Object target, e_2 context) throws f_2;

    /** Whether the context is at this unmarshaller's element. */
    boolean b(e_2 context) throws f_2;
}
