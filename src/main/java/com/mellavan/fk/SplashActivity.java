/*
 * Full-screen white splash that, when its animation stops, opens MainActivity, first showing the
 * SDK privacy dialog until consent is stored in private preferences.
 */
package com.mellavan.fk;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.quicksdk.BaseCallBack;
import com.selnelia.common.BaseSplashActivity;
import com.quicksdk.Sdk;

public class SplashActivity extends BaseSplashActivity {
	
	//此处定义isFirst存储是否已同意隐私政策
    private SharedPreferences isFirst;

	//隐去标题栏 全屏显示
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window feature and fullscreen flags are set before super.onCreate, since
        // requestWindowFeature must precede any content being added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }
	
	/**
	 * 设置背景颜色
	 */
	@Override
	public int getBackgroundColor() {
		return Color.WHITE;
	}

	/**
	 * 动画结束，进入游戏
	 */
	@Override
	public void onSplashStop() {
        isFirstStart();
	}

    /**
     * 首次启动时显示隐私政策，同意后进入游戏，拒绝则退出
     */
    public void isFirstStart() {
        isFirst = getSharedPreferences("isfirst",MODE_PRIVATE);
        // A missing key reads as 0, so a fresh install or cleared data counts as first launch.
        int first = isFirst.getInt("first",0);
        if(first == 0){
            Sdk.getInstance().showPrivace(SplashActivity.this,new BaseCallBack() {
                @Override
                public void onSuccess(Object... args) {
                    // commit writes synchronously, so consent is saved before the next activity
                    // starts.
                    isFirst.edit().putInt("first",1).commit();
                    startActivity();
                }

                @Override
                public void onFailed(Object... args) {
                    // Declining ends the process, so the game is never reached without consent.
                    System.exit(0);
                }
            });
        }else{
            startActivity();
        }
    }

    public void startActivity() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // Finishing removes the splash so Back does not return to it.
        finish();
    }
}
