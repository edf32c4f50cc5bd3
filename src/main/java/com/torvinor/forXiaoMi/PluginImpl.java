/*
 * Adapts the Xiaomi game-center SDK to the platform plugin template. Login, exit and pay each open
 * an SDK flow on the activity from PluginUtils and turn the SDK's result code into a call on the
 * shared CallbackManager. Logout and gameInit answer at once. A successful login is not reported
 * directly: its uid and session go to PlatformHandler.loginVerify instead. The class is a lazily
 * built singleton, so every result goes through the one CallbackManager fetched in the
 * constructor.
 */
package com.torvinor.forXiaoMi;

import android.app.Application;

import com.torvinor.framework.utils.ComboLog;
import com.torvinor.module.platform.CallbackManager;
import com.torvinor.module.platform.Constants;
import com.torvinor.module.platform.PlatformHandler;
import com.torvinor.module.platform.PlatformTemp;
import com.torvinor.module.platform.data.GameData;
import com.torvinor.module.platform.pluginUtils.PluginUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginImpl extends PlatformTemp {

    /**
     * Fetched once in the constructor; every result reported below goes through it.
     */
    private CallbackManager mCallback;

    /**
     * Private, so the only instance is the one PluginHolder builds.
     */
    private PluginImpl() {
        super();
        mCallback = CallbackManager.Companion.getInstance();
    }

    @Override
    public void appOnCreate(Application context) {
        super.appOnCreate(context);
    }

    @Override
    public void login() {
        MiCommplatform.getInstance().miLogin(PluginUtils.getActivity(), new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                // Only case 0 reads miAccountInfo; the other branches report without touching it.
                ComboLog.d("login code:" + code + " msg:" + miAccountInfo);
                switch (code) {
                    case 0:/*调用登录成功*/
                        String uid = miAccountInfo.getUid();
                        String session = miAccountInfo.getSessionId();
                        // If a put throws, the stack trace is printed and the object is still sent
                        // with whatever keys were already set.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("uid", uid);
                            jsonObject.put("session", session);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Success ends here without callLoginResult; the login result is left to
                        // loginVerify.
                        PlatformHandler.Companion.getInstance().loginVerify(jsonObject);
                        break;
                    case -12:/*取消登录*/
                        // SDK codes are remapped: cancel becomes -102, while SDK -102 and any
                        // unlisted code both become -101.
                        mCallback.callLoginResult(-102, "xiaomi login cancel");
                        break;
                    case -102:/*登陆失败*/
                        mCallback.callLoginResult(-101, "xiaomi login failed");
                        break;
                    // Neither success nor failure is reported for this code, so the caller gets no
                    // login callback at all.
                    case -18006:/*不回调*/
                        break;
                    default:/*登陆失败*/
                        mCallback.callLoginResult(-101, "xiaomi login failed default");
                        break;
                }
            }
        });
    }

    @Override
    public void logout() {
        // No SDK call is made; the caller receives 0 immediately.
        mCallback.callLogoutResult(0, "xiaomi no logout");
    }

    @Override
    public void exit() {
        MiCommplatform.getInstance().miAppExit(PluginUtils.getActivity(), new OnExitListner() {
            @Override
            public void onExit(int code) {
                // Every code other than 10001 is reported as a cancel with -112.
                if (code == 10001) {/*确认退出*/
                    mCallback.callExitResult(0, "xiaomi exit success");
                } else {/*取消退出*/
                    mCallback.callExitResult(-112, "xiaomi exit cancel");
                }
            }
        });
    }

    @Override
    public void init() {

    }

    @Override
    public void pay(Integer amount, String gameProductId, String productName, String productDesc, String expand, String orderId, String currency, String foreignSerial, String encodeOrder, GameData gameData) {
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(orderId);
        miBuyInfo.setCpUserInfo(encodeOrder);
        // Integer division truncates: an amount of 1999 becomes 19, and any amount below 100
        // becomes 0.
        miBuyInfo.setAmount(amount / 100);
        MiCommplatform.getInstance().miUniPay(PluginUtils.getActivity(), miBuyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {
                switch (code) {
                    case 0:/*支付成功*/
                        // Only 0, -18004 and -18003 have fixed messages. Other codes except -18006
                        // report FAILED with the raw code appended, and -18006 reports nothing.
                        mCallback.callPayResult(Constants.SUCCESS, "xiaomi pay success");
                        break;
                    case -18004:/*支付取消*/
                        mCallback.callPayResult(Constants.CANCEL, "xiaomi pay cancel");
                        break;
                    case -18003:
                        mCallback.callPayResult(Constants.FAILED, "xiaomi pay failed");
                        break;
                    case -18006:/*不回调*/
                        break;
                    default:
                        mCallback.callPayResult(Constants.FAILED, "xiaomi pay failed:" + code);
                        break;
                }
            }
        });
    }

    /**
     * Not an override. It calls onUserAgreed and then reports init success with 0 regardless,
     * since no SDK result is awaited.
     */
    public void gameInit(Map<String, ?> paramMap) {
        ComboLog.d("gameInit xiaomi");
        MiCommplatform.getInstance().onUserAgreed(PluginUtils.getActivity());
        this.mCallback.callInitResult(0, "xiaomi init success");
    }

    @Override
    public int getExitType() {
        return 202;
    }

    @Override
    public int getLogoutType() {
        return 102;
    }

    /**
     * Holder idiom: the JVM builds INSTANCE once, on the first getInstance call, under its
     * class-initialization lock.
     */
    private static class PluginHolder {
        static final PluginImpl INSTANCE = new PluginImpl();
    }

    public static PluginImpl getInstance() {
        return PluginHolder.INSTANCE;
    }

}
