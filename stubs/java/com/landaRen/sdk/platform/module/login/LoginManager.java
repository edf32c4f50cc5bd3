// Stand-in for the first-party account SDK's LoginManager (the SDK is not served as a jar): the cloud-game
// login flag and the registered account-event callbacks.
package com.landaRen.sdk.platform.module.login;

import com.landaRen.sdk.platform.callback.IMiHoYoSDKNotifyCallback;

import java.util.ArrayList;
import java.util.List;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private final List<IMiHoYoSDKNotifyCallback> notifyCallbacks = new ArrayList<>();
    private volatile boolean cloudGame;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void loginWithCloudGame() {
        cloudGame = true;
    }

    public void logoutWithCloudGame() {
        cloudGame = false;
    }

    public synchronized void registerMiHoYoNotifyCallback(IMiHoYoSDKNotifyCallback callback) {
        if (callback != null) {
            notifyCallbacks.add(callback);
        }
    }

    /** A copy, so a callback may register another while the list is walked. */
    public synchronized List<IMiHoYoSDKNotifyCallback> getNotifyCallbacks() {
        return new ArrayList<>(notifyCallbacks);
    }
}
