/*
 * Describes a slideshow movie that decodes a parameter string and then answers by name, with the
 * part that read a parameter or with its plain value. decode must come first; copy gives a fresh
 * archive to decode again.
 */
package app.model.movie;

/**
 * A slideshow movie ("diaporama.swf") that reads the parameter string of a media item, as
 * name=value pairs joined by "&amp;" (values URL-encoded), e.g.
 * "imageFlash=a.jpg|b.jpg&amp;nPauseImage=5&amp;legends=La porte|Le puits&amp;size=640x480".
 */
public interface DiaporamaArchive {

    /**
     * Reads the parameters; false when one that the movie needs is missing or not valid.
     */
    boolean decode(String params);

    /**
     * The part of the movie that read the named parameter, or the value of a parameter that no
     * part reads; null when the parameters lack it.
     */
    Object getParam(String name);

    /**
     * A copy with no parameters read.
     */
    DiaporamaArchive copy();

    String getName();
}
