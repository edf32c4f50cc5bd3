// Stand-in for the first-party account SDK's GameConfig (the SDK is not served as a jar): the game's settings
// handed to init.
package com.landaRen.sdk.platform.config;

public class GameConfig {
    public String gameKey;
    public String appKey;
    public String taptapClientId;
    public String gameResourceName;
    public String comboId;
    public String deviceId;
}
