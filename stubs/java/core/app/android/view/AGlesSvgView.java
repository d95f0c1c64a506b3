package core.app.android.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.briravio.android.gles.AGlesRenderer;

import core.app.android.gps.GpsListener;

/**
 * Stand-in for the GL map library's view base: a layout that shows a map renderer and follows the
 * device's location.
 */
public abstract class AGlesSvgView extends FrameLayout implements GpsListener {

    public AGlesSvgView(Context context) {
        super(context);
    }

    public abstract void hide();

    public abstract void show();

    public abstract void setSvgLayer(String svg);

    public abstract AGlesRenderer getRenderer();
}
