package e.a.a;

import java.io.Reader;

/**
 * Stand-in for the XML data-binding runtime's unmarshalling (reading) context (obfuscated as e.a.a.e_2).
 */
public interface e_2 {
    /** Whether the next tag is the start tag of the named element. */
    boolean d(String namespace, String name) throws f_2;

    /** Reads a whole document with the unmarshaller bound to its root element. */
    Object f(Reader reader) throws f_2;
}
