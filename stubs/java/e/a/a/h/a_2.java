package e.a.a.h;

/**
 * Stand-in for the XML data-binding runtime's marshalling context (obfuscated as e.a.a.h.a_2). The app
 * only reads its bound documents and never writes one, so this context holds nothing.
 */
public class a_2 implements e.a.a.c_2 {

    public a_2(Object names, Class[] bindings, String[] namespaces) {
    }
}
