package app.resources;

import app.model.movie.DiaporamaArchive;
import app.model.movie.parts.AbstractArchive;
import app.model.movie.parts.ImageComponent;
import app.model.movie.parts.LegendsComponent;
import app.model.movie.parts.PauseImageComponent;
import app.model.movie.parts.TimeControl;
import app.model.movie.parts.TimesComponent;

/**
 * Implementation of the default diaporama movie archive.
 */
public class DiaporamaMovie extends AbstractArchive {

    /**
     * Default Constructor.
     */
    public DiaporamaMovie() {
        super();
        // The name under which MovieResources registers this movie.
        this.name = "diaporama";
        this.addComponents();
    }

    /**
     * Copy constructor.
     */
    public DiaporamaMovie(DiaporamaMovie diaporama) {
        // Does not call addComponents; the copy holds whatever the parent copy constructor carries
        // over.
        super(diaporama);
    }

    public DiaporamaArchive copy() {
        return new DiaporamaMovie(this);
    }

    public void addComponents() {
        // Components are added in this order.
        this.addComponent(new ImageComponent("imageFlash", false));
        this.addComponent(this.createPauseImage());
        this.addComponent(this.createTimeControl());
        this.addComponent(new LegendsComponent("legends", true));
        this.addComponent(new TimesComponent("times", true));
    }

    /**
     * Factory methods let subclasses substitute the pause image and time control.
     */
    public PauseImageComponent createPauseImage() {
        return new PauseImageComponent("nPauseImage", false);
    }

    public TimeControl createTimeControl() {
        return new TimeControl();
    }

    /**
     * Sets this movie name.
     *
     * @param name This movie name
     * @return true if the name could have been set, false otherwise
     */
    public boolean setName(String name) {
        // Always reports success.
        super.setName(name);
        return true;
    }
}
