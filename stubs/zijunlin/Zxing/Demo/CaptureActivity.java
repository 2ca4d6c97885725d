// Stand-in (stubs/) for the camera QR-code scanner: there is no camera here, so it closes at once with nothing scanned (RESULT_CANCELED).
package zijunlin.Zxing.Demo;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onActivityResult callers always receive RESULT_CANCELED with null data.
        setResult(RESULT_CANCELED);
        finish();
    }
}
