// Stand-in for the Baidu map SDK's overlay options (the SDK is not served here): markers are the only overlays.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
