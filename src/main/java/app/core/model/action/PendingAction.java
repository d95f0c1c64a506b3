/*
 * Abstract handle whose one operation, cancel, is left to subclasses.
 */
package app.core.model.action;

/**
 * The page change in progress in the player. Cancelling it leaves the player on the page before.
 */
public abstract class PendingAction {

    public abstract void cancel();
}
