// Stand-in for the iFlytek speech SDK's error codes (the SDK is not served here).
package com.iflytek.cloud;

public class ErrorCode {

	public static final int SUCCESS = 0;

}
