// Stand-in for the publisher SDK's callback, which is not rebuilt here.
package com.quicksdk;

public interface BaseCallBack {
    void onSuccess(Object... args);

    void onFailed(Object... args);
}
