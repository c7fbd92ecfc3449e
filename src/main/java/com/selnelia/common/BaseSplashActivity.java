/*
 * Plays a slideshow of every image in the asset folder named by assetDir inside a full-screen view
 * that is added straight to the window manager, then hands off to the subclass through
 * onSplashStop. onCreate shows the first image at once and starts a main-looper handler that fires
 * every two seconds. count holds how many images remain, including the one on screen; each tick
 * lowers it and picks the next asset from it. When count reaches zero, or when the folder is empty
 * or unreadable, the overlay is removed and onSplashStop runs.
 */
package com.selnelia.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public abstract class BaseSplashActivity extends Activity {
    private int count = 0;
    String assetDir = "sdk_splash";
    /**
     * Starts empty so the length checks below still work when listing the folder throws.
     */
    private String[] assetPaths = {};
    private RelativeLayout overlay;
    private Handler handler;

    /**
     * Runs on the main thread after the overlay is removed: inside onCreate when there are no
     * images, otherwise from the final handler tick.
     */
    public abstract void onSplashStop();

    /**
     * Background of the overlay; CENTER_CROP fills the whole view, so it is seen mainly when no
     * image loads or an image has transparent pixels.
     */
    public abstract int getBackgroundColor();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        overlay = new RelativeLayout(this);
        overlay.setBackgroundColor(getBackgroundColor());

        final ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        overlay.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        try {
            // list returns bare file names, hence the assetDir prefix when each one is opened.
            assetPaths = getAssets().list(assetDir);
        } catch (Exception ex) {
            Log.e("lylx", "load assets splash error\ufffd\ufffd" + ex);
        }

        Log.d("lylx", "assetsPaths size " + assetPaths.length);

        // count becomes the number of splash images
        count = assetPaths.length;

        if (assetPaths.length > 0) {
            try (InputStream in = getAssets().open(assetDir + "/" + assetPaths[0])) {
                Bitmap bm = BitmapFactory.decodeStream(in);
                imageView.setImageBitmap(bm);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("lylx", "assets/sdk_splash\ufffd\ufffd\u00fb\ufffd\u04b5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd ");
        }


        final WindowManager wm = getWindowManager();
        // The overlay lives in the window manager, not the activity layout, so every exit path
        // must call removeView before onSplashStop, and onDestroy drops it if the splash ends early.
        wm.addView(overlay, createWMParams());

        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                count--;
                if (count > 0) {

                    // The index is the array length minus the remaining count: with three images
                    // the ticks give count 2 then 1, so indices 1 and 2 follow the index 0 shown
                    // in onCreate, and the third tick finishes; each image stays up two seconds.
                    try (InputStream in = getAssets().open(assetDir + "/" + assetPaths[assetPaths.length - count])) {
                        Bitmap b = BitmapFactory.decodeStream(in);
                        imageView.setImageBitmap(b);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    // The message code is just count again; handleMessage ignores it, so only the
                    // delay matters.
                    sendEmptyMessageDelayed(count, 2000);
                } else {
                    wm.removeView(overlay);
                    Log.w("lylx", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0263\ufffd");
                    onSplashStop();
                }
            }
        };
        if (count > 0) {
            handler.sendEmptyMessageDelayed(count, 2000);
        } else {
            // With no images the overlay goes away at once and the subclass continues from inside
            // onCreate.
            wm.removeView(overlay);
            onSplashStop();
        }
    }

    private ViewGroup.LayoutParams createWMParams() {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.format = PixelFormat.TRANSLUCENT;
        // NOT_FOCUSABLE keeps key input going to the activity window under the overlay, and
        // TRANSLUCENT allows transparent pixels.
        wmParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wmParams.x = 0;
        return wmParams;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Back or a rotation during the splash: no later tick removes the overlay or calls onSplashStop.
        handler.removeCallbacksAndMessages(null);
        // The overlay is already gone after the last tick or the no-image path, so removeView is
        // called only while it is still attached.
        if (overlay.getParent() != null) getWindowManager().removeView(overlay);
        super.onDestroy();
    }
}
