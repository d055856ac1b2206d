package com.midario.client.frame;

import android.app.Activity;

/**
 * The barcode scanning screen that scan results belong to.
 */
public class CaptureActivity extends Activity {
}
