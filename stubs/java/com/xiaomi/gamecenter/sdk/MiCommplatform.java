// Stand-in for the Xiaomi game-center channel SDK's MiCommplatform, a sign-in and billing service that is not
// served as a jar: only the members the SDK calls, and no UI. Login gives the stand-in account (code 0, uid
// "200000001", session "standin-session-<uid>") unless a test called setLoginCancelForTest(true) (then -12,
// cancelled); a payment always ends unpaid (-18004, cancelled) unless a test called setPayResultForTest(true); the
// exit question is answered "exit" (10001) unless a test called setExitResultForTest(false) (then 10002, stay).
// Results come later on the main thread, as from a service.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {
    public static final String STANDIN_UID = "200000001";

    private static final MiCommplatform INSTANCE = new MiCommplatform();
    private static volatile boolean payResultForTest = false;
    private static volatile boolean exitResultForTest = true;
    private static volatile boolean loginCancelForTest = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean userAgreed;
    private MiAccountInfo account;

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    /** Test only: true makes the following payments succeed; by default every payment ends unpaid. */
    public static void setPayResultForTest(boolean paid) {
        payResultForTest = paid;
    }

    /** Test only: true makes the player cancel the following sign-ins. */
    public static void setLoginCancelForTest(boolean cancel) {
        loginCancelForTest = cancel;
    }

    /** Test only: false makes the player stay at the following exit questions. */
    public static void setExitResultForTest(boolean exit) {
        exitResultForTest = exit;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        if (loginCancelForTest) {
            mainHandler.post(() -> listener.finishLoginProcess(-12, null));
            return;
        }
        MiAccountInfo info = new MiAccountInfo(STANDIN_UID, "standin-session-" + STANDIN_UID);
        account = info;
        mainHandler.post(() -> listener.finishLoginProcess(0, info));
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        int code = exitResultForTest ? 10001 : 10002;
        mainHandler.post(() -> listener.onExit(code));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        int code;
        // buyInfo is never read here: the code depends only on whether miLogin ran and on the test
        // switch, unlike the real service, which charges the order buyInfo describes.
        if (account == null) {
            code = -18003;
        } else {
            code = payResultForTest ? 0 : -18004;
        }
        mainHandler.post(() -> listener.finishPayProcess(code));
    }
}
