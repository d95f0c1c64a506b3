package app.core.actions;

import app.core.ServiceKeys;
import app.core.server.Responder;
import app.handler.BaseRequestHandler;
import app.qrcode.QrCodeKeys;

import com.briravio.android.qrcode.zxing.QRCodeScanner;

import web.server.Context;
import web.server.http.Request;
import web.server.http.Response;

/**
 * Action getQrCodeScanner: opens the player's QR code scanner (QrCodeKeys.SCANNER) on the UI
 * thread of its activity; the scanned code comes back as getQRScanResult.
 */
public class QrCodeScannerAction extends BaseRequestHandler {

    @Override
    public void processRequest(Request req, Response resp) {
        Context ctx = getContext();
        final QRCodeScanner scanner = (QRCodeScanner) ctx.get(QrCodeKeys.SCANNER);
        scanner.activity.runOnUiThread(() -> scanner.launchScan());
        ((Responder) ctx.get(ServiceKeys.RESPONDER_KEY)).writeText(resp, "");
    }
}
