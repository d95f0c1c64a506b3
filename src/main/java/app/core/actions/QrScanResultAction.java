/*
 * Turns a scanned code into a page. The code from the result parameter is looked up in the QR code
 * store, and a found POI id is put into the session's URLToShowIFoi template, whose path is then
 * processed; any other outcome gets an error response.
 */
package app.core.actions;

import app.core.ServiceKeys;
import app.core.Session;
import app.core.server.Responder;
import app.qrcode.PropertyLookup;
import app.qrcode.QrCodeKeys;
import app.text.Messages;
import app.web.handler.AbstractRequestHandler;

import java.io.IOException;

import web.server.Context;
import web.server.http.Request;
import web.server.http.Response;

/**
 * Action getQRScanResult?result=&lt;code&gt;: sends the player to the POI of the scanned code, found in
 * the QR code store (QrCodeKeys.typeKey), through the named URL URLToShowIFoi.
 */
public class QrScanResultAction extends AbstractRequestHandler {

    @Override
    public void processRequest(Request req, Response resp) throws IOException {
        Context ctx = getContext();
        PropertyLookup codes = (PropertyLookup) ctx.get(QrCodeKeys.typeKey);
        String code = req.getParameter("result");
        // A missing store, a missing result parameter or an unknown code all give a null id, and
        // so the same error.
        String id = codes == null || code == null ? null : codes.lookup(code);
        if (id == null) {
            ((Responder) ctx.get(ServiceKeys.RESPONDER_KEY)).writeError(resp, Messages.get("error.qrcode.unknown"));
            return;
        }
        Session session = (Session) ctx.get(ServiceKeys.SESSION);
        // Every "#ID" in the template is replaced; for example, a template "page?id=#ID" with id
        // "12" gives "page?id=12".
        processPath(req, resp, session.getParameter("URLToShowIFoi").replace("#ID", id), true);
    }
}
