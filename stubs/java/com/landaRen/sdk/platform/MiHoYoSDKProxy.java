// Stand-in for the first-party account SDK's MiHoYoSDKProxy, a sign-in and billing service that is not served
// as a jar: only the members the SDK calls, and no UI. Login gives the stand-in account (uid "100000001", or
// the one set by setAutoLoginTokenAndUid; token "standin-token-<uid>"; never a guest, never new); bind, switch
// role and logout succeed; a payment always ends unpaid (onCancel) unless a test called
// setPayResultForTest(true). The signed-in account is kept in MDKConfig so the getters answer. Results come
// later on the main thread, as from a service.
package com.landaRen.sdk.platform;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.landaRen.sdk.platform.callback.BindCallback;
import com.landaRen.sdk.platform.callback.IMiHoYoSDKNotifyCallback;
import com.landaRen.sdk.platform.callback.InitCallback;
import com.landaRen.sdk.platform.callback.LoginCallback;
import com.landaRen.sdk.platform.callback.LogoutCallback;
import com.landaRen.sdk.platform.callback.PayCallback;
import com.landaRen.sdk.platform.callback.ResultCallback;
import com.landaRen.sdk.platform.config.GameConfig;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.module.login.LoginManager;

import java.util.HashMap;

public class MiHoYoSDKProxy {
    public static final String STANDIN_UID = "100000001";
    /** The stand-in has one way to pay. */
    private static final int PAY_TYPE = 0;

    private static final MiHoYoSDKProxy INSTANCE = new MiHoYoSDKProxy();
    private static volatile boolean payResultForTest = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private GameConfig config;
    private boolean initFinished;
    private String autoUid;
    private String autoToken;
    private String autoAccount;
    private boolean mobileBound;
    private boolean realName;
    private String region;
    private String roleId;

    public static MiHoYoSDKProxy getInstance() {
        return INSTANCE;
    }

    /** Test only: true makes the following payments succeed; by default every payment ends unpaid. */
    public static void setPayResultForTest(boolean paid) {
        payResultForTest = paid;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void init(Activity activity, GameConfig config, InitCallback callback) {
        this.activity = activity;
        this.config = config;
        mainHandler.post(callback::onSuccess);
    }

    public void initFinish() {
        initFinished = true;
    }

    /** The stand-in serves one environment, so there is nothing to switch. */
    public void setEnv() {
    }

    public void login(LoginCallback callback) {
        String uid = autoUid != null ? autoUid : STANDIN_UID;
        String token = autoToken != null ? autoToken : "standin-token-" + uid;
        String name = autoAccount != null ? autoAccount : "player" + uid;
        MDKConfig.getInstance().setCurrentAccount(new MDKConfig.Account(uid, token, name, 1));
        mainHandler.post(() -> callback.onSuccess(uid, token, false, false, false));
    }

    public void logout(LogoutCallback callback) {
        MDKConfig.getInstance().clearCurrentAccount();
        mainHandler.post(callback::onSuccess);
    }

    /** Another role of the same account: the account stays signed in. */
    public void switchRole(LogoutCallback callback) {
        mainHandler.post(callback::onSuccess);
    }

    public void bind(BindCallback callback) {
        MDKConfig.Account account = MDKConfig.getInstance().getCurrentAccount();
        if (account == null) {
            mainHandler.post(() -> callback.onFailed("no account signed in"));
            return;
        }
        mainHandler.post(() -> callback.onSuccess(account.uid, account.uid, account.token));
    }

    public void pay(int amount, String productName, String productId, String productDesc, String orderId,
                    String encodeOrder, String foreignSerial, String expend, PayCallback callback) {
        if (MDKConfig.getInstance().getCurrentAccount() == null) {
            mainHandler.post(() -> callback.onFailed(PAY_TYPE, "no account signed in"));
        } else if (payResultForTest) {
            mainHandler.post(() -> callback.onSuccess(PAY_TYPE, orderId, new HashMap<>()));
        } else {
            mainHandler.post(() -> callback.onCancel(PAY_TYPE, "not paid"));
        }
    }

    /** No UI in the stand-in. */
    public void showLoginSuccessTips() {
    }

    /** The account the next login signs in. */
    public void setAutoLoginTokenAndUid(String uid, String token, String account) {
        autoUid = uid;
        autoToken = token;
        autoAccount = account;
    }

    /** No UI in the stand-in. */
    public void openUserCenter() {
    }

    /**
     * The account pages below finish at once; each answers with the uid of the signed-in account. Binding a mobile
     * and verifying the real name also tell the registered notify callbacks, as the service does.
     */
    public void openBindMobileWeb(ResultCallback callback) {
        mobileBound = MDKConfig.getInstance().getCurrentAccount() != null;
        answerWithUid(callback);
        if (mobileBound) notifyAll(c -> c.onBindPhoneNotify(MDKConfig.getInstance().getAccountId()));
    }

    public void openBindEmailWeb(ResultCallback callback) {
        answerWithUid(callback);
    }

    public void openRealNameWeb(ResultCallback callback) {
        realName = MDKConfig.getInstance().getCurrentAccount() != null;
        answerWithUid(callback);
        if (realName) notifyAll(c -> c.onRealNameNotify(MDKConfig.getInstance().getAccountId()));
    }

    public void openVerifyEmailWeb(ResultCallback callback) {
        answerWithUid(callback);
    }

    public void onEnterGame(String region, String roleId) {
        this.region = region;
        this.roleId = roleId;
    }

    public boolean isCurrentAccountBindMobile() {
        return mobileBound && MDKConfig.getInstance().getCurrentAccount() != null;
    }

    public boolean isCurrentAccountRealName() {
        return realName && MDKConfig.getInstance().getCurrentAccount() != null;
    }

    /** "1" when the signed-in account has a bound mobile, "0" otherwise. */
    public String getUserState() {
        return isCurrentAccountBindMobile() ? "1" : "0";
    }

    public String getAccountName() {
        MDKConfig.Account account = MDKConfig.getInstance().getCurrentAccount();
        return account == null ? "" : account.name;
    }

    /** The account name with its middle masked: first and last characters kept, at most four stars. */
    public String getDesenAccountName() {
        String name = getAccountName();
        if (name.length() <= 2) {
            return name;
        }
        int stars = Math.min(4, name.length() - 2);
        StringBuilder sb = new StringBuilder().append(name.charAt(0));
        for (int i = 0; i < stars; i++) {
            sb.append('*');
        }
        return sb.append(name.charAt(name.length() - 1)).toString();
    }

    private void notifyAll(java.util.function.Consumer<IMiHoYoSDKNotifyCallback> event) {
        mainHandler.post(() -> LoginManager.getInstance().getNotifyCallbacks().forEach(event));
    }

    private void answerWithUid(ResultCallback callback) {
        MDKConfig.Account account = MDKConfig.getInstance().getCurrentAccount();
        String uid = account == null ? "" : account.uid;
        mainHandler.post(() -> callback.onResult(uid));
    }
}
