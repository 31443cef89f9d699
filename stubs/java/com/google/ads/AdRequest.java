// Stand-in for the ad network's request: ads are not rebuilt here, so nothing is requested.
package com.google.ads;

public final class AdRequest {
    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    /**
     * Records no test device here, unlike the SDK, which serves test ads to the devices added.
     */
    public void addTestDevice(String device) {
    }
}
