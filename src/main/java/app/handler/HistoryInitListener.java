package app.handler;

import app.core.ServiceKeys;
import app.core.Session;
import app.core.history.Metric;
import app.core.history.Metrics;
import app.util.AppContext;
import app.util.log.Log;

import web.server.Context;
import web.server.ContextEvent;
import web.server.ContextListener;

/**
 * Registers one Metric per session, named after the application context.
 */
public class HistoryInitListener
  implements ContextListener, Session.Listener
{
  @Override
  public final void contextInitialized(ContextEvent ev)
  {
    long time = System.currentTimeMillis();
    Session session = (Session)ev.getContext().getAttribute(ServiceKeys.SESSION);
    session.addListener(this);
    if (Log.getInstance().isEnabled()) {
      Log.getInstance().log("history init in : " + (System.currentTimeMillis() - time) + " ms", 2);
    }
  }

  @Override
  public void onSessionCreated(Session session)
  {
    Context ctx = (Context)session.getService(ServiceKeys.APP_CONTEXT);

    // The context has to be an AppContext, or the cast throws ClassCastException.
    AppContext app = (AppContext)ctx;
    // The String operand makes this concatenation, e.g. "/maps" for a context named "maps".
    String prefix = '/' + app.getName();

    Metrics.register(ctx, new Metric(prefix, Metrics.DEFAULT_MODE));
  }
}
