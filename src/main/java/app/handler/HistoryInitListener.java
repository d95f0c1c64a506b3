/*
 * Plugin that subscribes itself to session starts when it is initialized and logs how long that
 * took. On each session start it registers a default-mode Metric for the context.
 */
package app.handler;

import app.core.ServiceKeys;
import app.core.Session;
import app.core.history.Metric;
import app.core.history.Metrics;
import d.a.Plugin;
import app.util.log.Log;

import web.server.Context;
import d.a.PluginContext;

public class HistoryInitListener
  implements Plugin, Session.Listener
{
  @Override
  public final void onInit(PluginContext ev)
  {
    long time = System.currentTimeMillis();
    Session session = (Session)ev.getRegistry().get(ServiceKeys.SESSION);
    session.addListener(this);
    if (Log.getInstance().isEnabled()) {
      Log.getInstance().log("history init in : " + (System.currentTimeMillis() - time) + " ms", 2);
    }
  }

  @Override
  public void onStart(Session session)
  {
    Context ctx = (Context)session.get(ServiceKeys.SERVICE_REGISTRY);

    // The metric prefix is the context name with a leading slash, so a context named tour gives
    // /tour.
    String prefix = '/' + ctx.getName();

    Metrics.register(ctx, new Metric(prefix, Metrics.DEFAULT_MODE));
  }
}
