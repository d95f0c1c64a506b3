package core.app.android.view;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for the GL map library's surface: Android's GL surface view.
 */
public class GlesSurfaceView extends GLSurfaceView {

    public GlesSurfaceView(Context context) {
        super(context);
    }
}
