/*
 * Tests QRCodeScanner between a host activity and a page changer that records URLs. launchScan
 * starts ZXing's CaptureActivity and registers the request code with the host. handleResult reads
 * SCAN_RESULT from the returned intent. An accepted code sends the prefix plus the code to the
 * changer's go. A refused code shows the given message and starts the scanner again. When
 * launchScan gets no list, every code is accepted.
 */
package com.briravio.android.qrcode.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.briravio.android.APlayer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import core.app.activity.ActivityResultHost;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QRCodeScannerTest {

    /**
     * The player's part: it starts the scanner and waits for its result.
     */
    public static class Host extends Activity implements ActivityResultHost {
        /**
         * The request code the scanner registered, which the first test compares with
         * MENU_SCAN_QRCODE_REQUEST_CODE.
         */
        int awaited;

        public void awaitActivityResult(int requestCode) {
            awaited = requestCode;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> pages = new ArrayList<>();
    private Host host;
    private QRCodeScanner scanner;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        // Only go records anything, because the tests check nothing but the pages it receives.
        APlayer.JSPageChanger changer = new APlayer.JSPageChanger() {
            public void go(String url) {
                pages.add(url);
            }

            public void goBack() {
            }

            public void goDelayed(String url, int delay) {
            }
        };
        // The host is passed twice: once as the activity that starts the scan and once as the
        // ActivityResultHost. An accepted code is appended to the prefix, giving for example
        // "getQRScanResult?result=REMPARTS-PUITS".
        scanner = new QRCodeScanner(host, host, changer, "getQRScanResult?result=");
    }

    /**
     * What the scanner gives back when the camera shows a QR code of this text.
     */
    private Intent scan(Intent request, String text) throws Exception {
        // A 200x200 matrix, where a set module means a dark pixel.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // A set module is drawn black (0) and an unset one white (0xffffff), in RGB with
                // no alpha.
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
            }
        }
        File picture = folder.newFile();
        ImageIO.write(image, "png", picture);
        // Runs the real CaptureActivity on a copy of the scanner's request, with the picture file
        // as its data. The test expects it to decode the image and finish with RESULT_OK.
        ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(request).setData(Uri.fromFile(picture))).setup();
        assertEquals(Activity.RESULT_OK, shadowOf(capture.get()).getResultCode());
        return shadowOf(capture.get()).getResultIntent();
    }

    @Test
    public void anAcceptedCodeReadByTheScannerOpensItsResultPage() throws Exception {
        // The second entry follows a comma and a space, and the scanned text without that space is
        // still accepted.
        scanner.launchScan("REMPARTS-PORTE, REMPARTS-PUITS");

        Intent request = shadowOf(host).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(QRCodeScanner.MENU_SCAN_QRCODE_REQUEST_CODE, host.awaited);
        scanner.handleResult(scan(request, "REMPARTS-PUITS"), "Code inconnu");

        assertEquals("[getQRScanResult?result=REMPARTS-PUITS]", pages.toString());
    }

    @Test
    public void aRefusedCodeShowsTheMessageAndScansAgain() {
        scanner.launchScan("REMPARTS-PORTE");
        // Takes the first started activity off the queue, so the check below sees only the
        // restart.
        shadowOf(host).getNextStartedActivity();

        // Gives the scan result directly, without running CaptureActivity.
        scanner.handleResult(new Intent().putExtra("SCAN_RESULT", "REMPARTS-PUITS"), "Code inconnu");

        assertEquals("[]", pages.toString());
        assertEquals("Code inconnu", ShadowToast.getTextOfLatestToast());
        assertEquals(CaptureActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAListEveryCodeIsAccepted() {
        // No started activity is checked here; the point is that no message is ever shown.
        scanner.launchScan();

        scanner.handleResult(new Intent().putExtra("SCAN_RESULT", "REMPARTS-PUITS"), "Code inconnu");

        assertEquals("[getQRScanResult?result=REMPARTS-PUITS]", pages.toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
