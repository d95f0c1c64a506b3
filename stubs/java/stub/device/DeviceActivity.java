package stub.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the stand-ins for the device libraries' activities (camera, sensors and GL through
 * native code): reads the extras the app starts them with and, having nothing to show, finishes at
 * once with the result set before: RESULT_CANCELED unless the app's code set one.
 */
public class DeviceActivity extends Activity {

    public String baseDir, ncDir, lfDir, json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        baseDir = intent.getStringExtra("baseDir");
        ncDir = intent.getStringExtra("ncDir");
        lfDir = intent.getStringExtra("lfDir");
        json = intent.getStringExtra("json");
        finish();
    }
}
