package e.a.a;

/**
 * Stand-in for the XML data-binding runtime's binding factory (obfuscated as e.a.a.a_2): gives the
 * contexts that write and read the bound documents.
 */
public interface a_2 {
    c_2 a();

    e_2 b() throws f_2;
}
