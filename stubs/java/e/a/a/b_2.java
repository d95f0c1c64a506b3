package e.a.a;

/**
 * Stand-in for the XML data-binding runtime's marker of generated bindings (obfuscated as e.a.a.b_2).
 */
public interface b_2 {
}
