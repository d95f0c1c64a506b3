package app.page;

import app.handler.TimestampServlet;
import app.core.platform.ResponseHelper;
import app.core.platform.ServiceKeys;
import app.core.platform.Session;
import server.api.ServerContext;
import server.api.http.Response;

import com.briravio.android.APlayer;

import java.io.IOException;

public class GoServlet extends TimestampServlet {

	@Override
	public void process(ServerContext rc, Response response, ResponseHelper helper, String url) throws IOException {
		// Answers with empty text, then navigates through the session's page changer; url is null
		// when the request had none.
		helper.writeText(response,"");
		((APlayer.PageChangerHolder)((Session)rc.getAttribute(ServiceKeys.SESSION)).getService(APlayer.PAGE_CHANGER)).getChanger().go(url);
	}
}
