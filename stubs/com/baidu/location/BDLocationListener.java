// Stand-in for Baidu location SDK's com.baidu.location.BDLocationListener, which is not served here:
// receives the fixes of a LocationClient, on the main thread.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
