package core.app.activity;

/**
 * An activity that starts another for a result and holds the web request that waits for it.
 */
public interface ActivityResultHost {

    /**
     * Called just after startActivityForResult with the same request code.
     */
    void awaitActivityResult(int requestCode);
}
