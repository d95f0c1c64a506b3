/*
 * Parses the pause as an integer, ignoring spaces around it.
 */
package app.model.movie.parts;

/**
 * How long a slideshow shows each image: seconds, or milliseconds above 1000.
 */
public class PauseImageComponent extends ArchiveComponent {

    private int value;

    public PauseImageComponent(String paramName, boolean optional) {
        super(paramName, optional);
    }

    @Override
    public boolean parse(String text) {
        try {
            // ' 5 ' gives 5; '5s' or an empty value fails, which makes the archive's decode fail
            // too.
            value = Integer.parseInt(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public int value() {
        return value;
    }
}
