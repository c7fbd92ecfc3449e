// Stand-in for the publisher SDK's application class, which is not rebuilt here.
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
}
