/*
 * Blocks the background thread in awaitRunning until activate has been called and every suspend is
 * matched by a resume; each change calls notifyAll so waiters test the condition again.
 */
package app.core.server.sync;

/**
 * Pauses the session's background work while a request runs. Pauses nest: the work goes on once
 * every suspend has its resume, and not before the session has activated it.
 */
public class SuspendGuard {

    private int suspended;
    private boolean active;

    public synchronized void suspend() {
        suspended++;
    }

    public synchronized void resume() {
        suspended--;
        notifyAll();
    }

    public synchronized void activate() {
        active = true;
        notifyAll();
    }

    /**
     * Waits until the background work may run.
     */
    public synchronized void awaitRunning() throws InterruptedException {
        // A loop, not a single wait: a waiter may wake while still blocked, e.g. after two
        // suspends and one resume the count is still 1.
        while (!active || suspended > 0) {
            wait();
        }
    }
}
