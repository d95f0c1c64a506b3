package app.core.history;

/**
 * A usage statistic of the player: its name and how it counts.
 */
public class Metric {

    public final String name;
    public final Object mode;

    public Metric(String name, Object mode) {
        this.name = name;
        this.mode = mode;
    }
}
