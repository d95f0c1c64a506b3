package com.briravio.villagegauloisDLFR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.briravio.android.APlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The player on the sample content, as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private Player start() throws Exception {
        Path root = data.getRoot().toPath();
        try (Stream<Path> files = Files.walk(new File("stubs/content").toPath())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = root.resolve(new File("stubs/content").toPath().relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Player.class).putExtra(APlayer.DATA_DIR, root.toString());
        return Robolectric.buildActivity(Player.class, intent).setup().get();
    }

    private static ShadowWebView.LoadDataWithBaseURL shown(Player player) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(player.webView).getLastLoadDataWithBaseURL();
    }

    @Test
    public void startsOnTheWelcomePageThenFollowsLinksAndGoesBack() throws Exception {
        Player player = start();
        assertTrue(shown(player).baseUrl.endsWith("/getWelcomePage"));
        assertTrue(shown(player).data.contains("Bienvenue au village"));

        APlayer.navigator.go("getInfoFoi?id=4-porte");
        assertTrue(shown(player).data.contains("La grande porte"));

        APlayer.navigator.goBack();
        assertTrue(shown(player).baseUrl, shown(player).baseUrl.contains("getWelcomePage"));
        assertTrue(shown(player).data.contains("Bienvenue au village"));
    }

    @Test
    public void theExitItemFinishesAndShareOpensAChooser() throws Exception {
        Player player = start();
        player.shareDialog.show();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(player).getNextStartedActivity().getAction());

        shadowOf(player).clickMenuItem(R.id.item_exit);
        assertTrue(player.isFinishing());
    }

    @Test
    public void aScannedQrCodeReachesItsPoiOrShowsTheError() throws Exception {
        Player player = start();
        player.qrCodeScanner.handleResult(new Intent().putExtra("SCAN_RESULT", "REMPARTS-PUITS"), null);
        assertTrue(shown(player).data.contains("Le puits"));

        player.qrCodeScanner.handleResult(new Intent().putExtra("SCAN_RESULT", "INCONNU"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ce QR code n'est pas reconnu.", ShadowToast.getTextOfLatestToast());
    }
}
