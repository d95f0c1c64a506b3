/*
 * Base for the HTTP handlers: service runs the subclass's processRequest and turns any Throwable
 * into an error reply through the Responder in the handler context. Subclasses use parseParams to
 * merge a request's parameters and attributes into one map.
 */
package app.handler;

import app.core.AppEnvironment;
import app.core.server.Responder;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.data.tour.TourException;
import app.core.request.RequestException;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import web.server.Context;
import web.server.http.HttpHandler;
import web.server.http.Request;
import web.server.http.Response;

public abstract class BaseRequestHandler extends HttpHandler
{
  @Override
  public void service(Request req, Response resp)
  {
    try
    {
      processRequest(req, resp);
    } catch (Throwable e) {
      e.printStackTrace();

      // The error path reads the session, its environment and the Responder from the context. If
      // the storage directory exists, the reply carries the exception message; otherwise it
      // carries the fixed storage-medium text.
      Context ctx = getContext();
      Session session = (Session)ctx.get(ServiceKeys.SESSION);
      AppEnvironment env = (AppEnvironment)session.get(ServiceKeys.ENVIRONMENT);
      String storage = env.getStoragePath();
      Responder writer = (Responder)ctx.get(ServiceKeys.RESPONDER_KEY);
      File dir = new File(storage);
      // a missing storage directory means the data medium is not available
      if (dir.exists()) {
        writer.writeError(resp, e.getMessage());
      } else
        writer.writeError(resp, "Can not access the data, please check that the storage device is correctly inserted");
    }
  }

  public abstract void processRequest(Request req, Response resp)
    throws TourException, RequestException, IOException;

  public Map parseParams(Request req)
  {
    Map params = new HashMap();
    Enumeration penum = req.getParameterNames();
    while (penum.hasMoreElements()) {
      String name = (String)penum.nextElement();
      String value = req.getParameter(name);
      params.put(name, value);
    }

    // Attributes are copied after parameters, so an attribute with the same name replaces the
    // parameter value.
    Enumeration aenum = req.getAttributeNames();
    while (aenum.hasMoreElements()) {
      String name = (String)aenum.nextElement();
      Object value = req.getAttribute(name);
      params.put(name, value);
    }

    return params;
  }
}
