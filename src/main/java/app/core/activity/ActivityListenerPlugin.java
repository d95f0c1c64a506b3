/*
 * On plug-in init, asks the subclass for an activity listener, handing it the registry, and stores
 * the result in that same registry under KEY.
 */
package app.core.activity;

import app.core.util.KeyGenerator;

import com.briravio.android.APlayer;

import d.a.Plugin;
import d.a.PluginContext;

import web.server.Context;

/**
 * Puts into the registry, under KEY, the listener that knows the activity in front.
 */
public abstract class ActivityListenerPlugin implements Plugin {

    public static final String KEY = KeyGenerator.newKey();

    /**
     * Called once, from onInit, with the same registry that the returned listener is stored in.
     */
    public abstract APlayer.ActivityListener getListener(Context registry);

    @Override
    public void onInit(PluginContext context) {
        context.getRegistry().put(KEY, getListener(context.getRegistry()));
    }
}
