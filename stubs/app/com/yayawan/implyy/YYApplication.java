package com.yayawan.implyy;

import android.app.Application;

/**
 * Stand-in for the channel SDK's Application (that SDK is not served by any registry).
 * It adds nothing to android.app.Application, so SJApplication runs as a plain Application.
 */
public class YYApplication extends Application {
}
