/*
 * Answers the request with empty text, then sends the session's page changer to the URL built by
 * GbParamServlet, which already contains gbParam.
 */
package app.page;

import app.handler.GbParamServlet;
import app.core.server.Responder;
import app.core.ServiceKeys;
import app.core.Session;
import app.core.platform.state.MapState;
import web.server.Context;
import web.server.http.Response;

import com.briravio.android.APlayer;

import java.io.IOException;

public class GoPageServlet extends GbParamServlet {

	@Override
	public void process(Context rc, Response response, Responder helper, MapState state, String url) throws IOException {
		helper.writeText(response,"");
		((APlayer.PageChangerHolder)((Session)rc.get(ServiceKeys.SESSION)).get(APlayer.PAGE_CHANGER)).getChanger().go(url);
	}
}
