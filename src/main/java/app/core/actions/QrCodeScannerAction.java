/*
 * Starts a QR code scan. It reads the scanner and the file store from the handler's context,
 * collects the store's code names, posts the scan to the activity's UI thread and answers at once
 * with empty text, without waiting for the scan.
 */
package app.core.actions;

import app.core.ServiceKeys;
import app.core.server.Responder;
import app.handler.BaseRequestHandler;
import app.qrcode.QrCodeKeys;
import app.qrcode.store.FileQrCodeStore;

import com.briravio.android.qrcode.zxing.QRCodeScanner;

import web.server.Context;
import web.server.http.Request;
import web.server.http.Response;

/**
 * Action getQrCodeScanner: opens the player's QR code scanner (QrCodeKeys.SCANNER) on the UI
 * thread of its activity, accepting the codes of the QR code store (QrCodeKeys.typeKey); an
 * accepted code comes back as getQRScanResult, another one is refused and scanned again.
 */
public class QrCodeScannerAction extends BaseRequestHandler {

    @Override
    public void processRequest(Request req, Response resp) {
        Context ctx = getContext();
        final QRCodeScanner scanner = (QRCodeScanner) ctx.get(QrCodeKeys.SCANNER);
        FileQrCodeStore store = (FileQrCodeStore) ctx.get(QrCodeKeys.typeKey);
        final String[] codes = store.qrCodeProps.stringPropertyNames().toArray(new String[0]);
        // Android views may only be touched on the UI thread, so the launch is posted there; the
        // request thread returns before scanning begins.
        scanner.activity.runOnUiThread(() -> scanner.internalLaunchScan(codes));
        ((Responder) ctx.get(ServiceKeys.RESPONDER_KEY)).writeText(resp, "");
    }
}
