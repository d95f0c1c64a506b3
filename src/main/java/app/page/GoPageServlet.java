package app.page;

import app.handler.GbParamServlet;
import app.core.platform.ResponseHelper;
import app.core.platform.ServiceKeys;
import app.core.platform.Session;
import app.core.platform.state.MapState;
import server.api.ServerContext;
import server.api.http.Response;

import com.briravio.android.APlayer;

import java.io.IOException;

public class GoPageServlet extends GbParamServlet {

	@Override
	public void process(ServerContext rc, Response response, ResponseHelper helper, MapState state, String url) throws IOException {
		// The empty reply is written first, then the session's page changer goes to the gb-marked
		// URL.
		helper.writeText(response,"");
		((APlayer.PageChangerHolder)((Session)rc.getAttribute(ServiceKeys.SESSION)).getService(APlayer.PAGE_CHANGER)).getChanger().go(url);
	}
}
