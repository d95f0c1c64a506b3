package core.platform.model.tour.ui.home;

import android.app.Activity;

/**
 * The tours' home screen of the player.
 */
public class TourHomeActivity extends Activity {
}
