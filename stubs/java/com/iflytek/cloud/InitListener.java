// Stand-in for the iFlytek speech SDK's init listener (the SDK is not served here).
package com.iflytek.cloud;

public interface InitListener {

	void onInit(int code);

}
