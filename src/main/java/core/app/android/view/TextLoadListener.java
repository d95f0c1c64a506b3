/*
 * Callback that receives the text a TextLoader produced.
 */
package core.app.android.view;

/**
 * Receives the text TextLoader loaded.
 */
public interface TextLoadListener {

    void onTextLoaded(String text);
}
