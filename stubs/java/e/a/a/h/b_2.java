package e.a.a.h;

import android.util.Xml;
import e.a.a.d_2;
import e.a.a.f_2;
import java.io.IOException;
import java.io.Reader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for the XML data-binding runtime's unmarshalling context (obfuscated as e.a.a.h.b_2), over
 * Android's XML pull parser. The bindings walk the document through it tag by tag; each element name of
 * the names table is read by the unmarshaller at the same index. Names are matched without namespaces.
 */
public class b_2 implements e.a.a.e_2 {

    private final d_2[] unmarshallers;
    private final String[] names;
    private XmlPullParser parser;

    public b_2(int count, d_2[] unmarshallers, String[] namespaces, String[] names, String[] idClasses) {
        this.unmarshallers = unmarshallers;
        this.names = names;
    }

    @Override
    public Object f(Reader reader) throws f_2 {
        parser = Xml.newPullParser();
        try {
            parser.setInput(reader);
        } catch (XmlPullParserException e) {
            throw new f_2(e.getMessage(), e);
        }
        return V();
    }

    /** Pushes the object being filled; this reader keeps no record of it. */
    public void N(Object object) {
    }

    /** Pops the object being filled. */
    public void M() {
    }

    public d_2 e(int index) {
        return unmarshallers[index];
    }

    @Override
    public boolean d(String namespace, String name) throws f_2 {
        return tag() == XmlPullParser.START_TAG && name.equals(parser.getName());
    }

    /** Whether the next tag is an end tag. */
    public boolean y() throws f_2 {
        return tag() == XmlPullParser.END_TAG;
    }

    /** Moves to the start tag of the named element, whose attributes can then be read. */
    public void L(String namespace, String name) throws f_2 {
        if (!d(namespace, name)) {
            throw error("<" + name + "> expected");
        }
    }

    /** Moves past the start tag of the named element. */
    public void K(String namespace, String name) throws f_2 {
        L(namespace, name);
        next();
    }

    /** Moves past the end tag of the named element. */
    public void J(String namespace, String name) throws f_2 {
        if (tag() != XmlPullParser.END_TAG || !name.equals(parser.getName())) {
            throw error("</" + name + "> expected");
        }
        next();
    }

    /** Reads the text of the named element, which holds no other element. */
    public String F(String namespace, String name) throws f_2 {
        L(namespace, name);
        try {
            String text = parser.nextText();
            parser.next();
            return text;
        } catch (XmlPullParserException | IOException e) {
            throw new f_2(e.getMessage(), e);
        }
    }

    /** Reads the element the parser is at with the unmarshaller bound to its name. */
    public Object V() throws f_2 {
        if (tag() == XmlPullParser.START_TAG) {
            for (int i = 0; i < names.length; i++) {
                if (parser.getName().equals(names[i])) {
                    return unmarshallers[i].a(null, this);
                }
            }
        }
        throw error("no binding for this element");
    }

    /** A required attribute of the current start tag. */
    public String n(String namespace, String name) throws f_2 {
        String value = parser.getAttributeValue(null, name);
        if (value == null) {
            throw error("attribute " + name + " missing");
        }
        return value;
    }

    public int l(String namespace, String name) throws f_2 {
        return toInt(name, n(namespace, name));
    }

    /** An optional int attribute. */
    public int m(String namespace, String name, int defaultValue) throws f_2 {
        String value = parser.getAttributeValue(null, name);
        return value == null ? defaultValue : toInt(name, value);
    }

    public double j(String namespace, String name) throws f_2 {
        try {
            return Double.parseDouble(n(namespace, name).trim());
        } catch (NumberFormatException e) {
            throw error("attribute " + name + " is not a number");
        }
    }

    /** A boolean attribute: true or 1, false or 0. */
    public boolean h(String namespace, String name) throws f_2 {
        String value = n(namespace, name).trim();
        if (value.equals("true") || value.equals("1")) {
            return true;
        }
        if (value.equals("false") || value.equals("0")) {
            return false;
        }
        throw error("attribute " + name + " is not a boolean");
    }

    private int toInt(String name, String value) throws f_2 {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw error("attribute " + name + " is not an integer");
        }
    }

    /** Skips text up to the next tag or the end of the document, and gives its event. */
    private int tag() throws f_2 {
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG
                    && event != XmlPullParser.END_DOCUMENT) {
                event = parser.next();
            }
            return event;
        } catch (XmlPullParserException | IOException e) {
            throw new f_2(e.getMessage(), e);
        }
    }

    private void next() throws f_2 {
        try {
            parser.next();
        } catch (XmlPullParserException | IOException e) {
            throw new f_2(e.getMessage(), e);
        }
    }

    private f_2 error(String message) {
        return new f_2(message + " at " + parser.getPositionDescription());
    }
}
