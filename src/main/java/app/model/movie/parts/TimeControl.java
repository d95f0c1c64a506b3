/*
 * A part with no parameter name and marked optional, so decode finds no value for it and passes
 * over it.
 */
package app.model.movie.parts;

/**
 * The play and pause control of a slideshow; it has no parameter of its own.
 */
public class TimeControl extends ArchiveComponent {

    public TimeControl() {
        super(null, true);
    }

    @Override
    public boolean parse(String value) {
        return true;
    }
}
