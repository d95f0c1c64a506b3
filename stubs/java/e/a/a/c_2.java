package e.a.a;

/**
 * Stand-in for the XML data-binding runtime's marshalling (writing) context (obfuscated as e.a.a.c_2).
 */
public interface c_2 {
}
