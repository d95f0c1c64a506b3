/*
 * Checks that each '|'-separated item is an integer, spaces allowed, without keeping the numbers.
 */
package app.model.movie.parts;

/**
 * The times of the images of a slideshow, in the same order: whole numbers.
 */
public class TimesComponent extends ArchiveComponent {

    public TimesComponent(String paramName, boolean optional) {
        super(paramName, optional);
    }

    @Override
    public boolean parse(String value) {
        try {
            // '1| 2' passes and '1|x' fails; an empty value has no items and passes.
            for (String time : split(value)) {
                Integer.parseInt(time.trim());
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
