/*
 * Answers with empty text and sends the session's page changer to the timestamped URL from
 * TimestampServlet, which is null when the request has no url parameter.
 */
package app.page;

import app.handler.TimestampServlet;
import app.core.server.Responder;
import app.core.ServiceKeys;
import app.core.Session;
import web.server.Context;
import web.server.http.Response;

import com.briravio.android.APlayer;

import java.io.IOException;

public class GoServlet extends TimestampServlet {

	@Override
	public void process(Context rc, Response response, Responder helper, String url) throws IOException {
		helper.writeText(response,"");
		((APlayer.PageChangerHolder)((Session)rc.get(ServiceKeys.SESSION)).get(APlayer.PAGE_CHANGER)).getChanger().go(url);
	}
}
