/*
 * An empty state object whose Factory only calls the constructor, giving a new instance on each
 * call.
 */
package platform.state.init;

/**
 * The state of a session being set up (StateKeys.INIT_STATE).
 */
public class InitState {

    public static class Factory {

        public static InitState create() {
            return new InitState();
        }
    }
}
