package e.a.a;

/**
 * Stand-in for the XML data-binding runtime's exception (obfuscated as e.a.a.f_2): the document could
 * not be read or does not follow the binding.
 */
public class f_2 extends Exception {

    public f_2(String message) {
        super(message);
    }

    public f_2(String message, Throwable cause) {
        super(message, cause);
    }
}
