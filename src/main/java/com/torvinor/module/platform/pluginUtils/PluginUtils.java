/*
 * Submits in-app purchase receipts to the cashier verify endpoint, and fills in defaults for role
 * data read from GameData. The four-argument iapVerify does all the work. The two shorter
 * overloads pass their one callback and null for the other, and the response goes to whichever
 * callback is non-null, checking the v1 one first. The role helpers never return an empty value
 * because they substitute fixed fallbacks, and getRoleName builds on getServerName.
 */
package com.torvinor.module.platform.pluginUtils;

import android.app.Activity;
import android.text.TextUtils;

import com.torvinor.framework.base.SDKConfig;
import com.torvinor.framework.utils.ComboLog;
import com.torvinor.module.platform.PlatformApiServer;
import com.torvinor.module.platform.data.GameData;
import com.torvinor.module.platform.utils.PlatformTools;
import com.torvinor.support.base.H;
import com.torvinor.support.base.info.SDKInfo;
import com.landaRen.support.http.OkhttpHelper;
import com.landaRen.support.http.SimpleCallback;
import com.landaRen.support.utils.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members, so no state is kept between calls.
 */
@Deprecated
public class PluginUtils {
    /**
     * The interface Login callback.
     */
    public interface LoginCallback {
        /**
         * On success.
         *
         * @param data the data
         */
        void onSuccess(PlatformApiServer.LoginVerifyEntity data);

        /**
         * On failure.
         *
         * @param code the code
         * @param data the data
         */
        void onFailure(int code, String data);
    }

    /**
     * The interface Iap verify callback.
     */
    public interface IapVerifyCallback {
        /**
         * On success.
         *
         * @param transactionId the transaction id
         */
        void onSuccess(String transactionId);

        /**
         * On failed.
         *
         * @param errCode the err code
         * @param message the message
         */
        void onFailed(int errCode, String message);
    }

    /**
     * v2 版本
     */

    public interface IapVerifyV2Callback {
        /**
         * Receives the parsed response body, while the v1 callback is only handed back the receipt
         * string it sent.
         */
        void onSuccess(IapVerifyEntity entity);

        void onFailed(int errCode, String message);
    }

    /**
     * The verify response is parsed into this type, so v2 callers see the txids list.
     */
    public static class IapVerifyEntity {
        public List<String> txids;
    }

    /**
     * iap verify.
     *
     * @param receipt         the receipt
     * @param transactionData the receipt sign
     * @param callback        the callback
     */
    public static void iapVerify(final String receipt, String transactionData, final IapVerifyCallback callback) {
        iapVerify(receipt, transactionData, callback, null);
    }

    public static void iapVerify(final String receipt, String transactionData, final IapVerifyV2Callback callback) {
        iapVerify(receipt, transactionData, null, callback);
    }

    /**
     * At most one callback should be non-null. If both are set, only v1Callback is called; if
     * neither is, the result is dropped, and a failure is only logged.
     */
    public static void iapVerify(final String receipt, String transactionData, final IapVerifyCallback v1Callback, final IapVerifyV2Callback v2Callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("receipt", receipt);
        map.put("app_id", SDKInfo.INSTANCE.getEnvInfo().getAppId());
        map.put("client_type", SDKInfo.INSTANCE.getClientType());
        map.put("device", SDKInfo.INSTANCE.deviceId());
        map.put("receipt_sign", transactionData);
        // The signature uses the app key and covers only the five entries above. sign and pay_plat
        // are added afterwards, so they are outside it.
        String sign = Tools.sign(map, SDKInfo.INSTANCE.getEnvInfo().getAppKey());
        map.put("sign", sign);
        map.put("pay_plat", "huawei");
        final Map<String, String> header = PlatformTools.getPlatformHeader();
        // Entries from H's header are copied over the platform header, so on a duplicate key the H
        // value wins.
        header.putAll(H.INSTANCE.getHeader());
        String url = H.INSTANCE.getBase() + "combo/cashier/cashier/verify";
        OkhttpHelper.post(url, map, header, new SimpleCallback<IapVerifyEntity>() {
            @Override
            public void onUiSuccess(IapVerifyEntity iapData) {
                if (v1Callback != null){
                    // v1 callers get back the receipt they submitted, not anything from the
                    // response.
                    v1Callback.onSuccess(receipt);
                }else if (v2Callback != null){
                    v2Callback.onSuccess(iapData);
                }
            }

            @Override
            public void onUiFailure(int code, String message) {
                ComboLog.e("iap verify receipt failed:" + receipt);
                if (v1Callback != null){
                    v1Callback.onFailed(code, message);
                }else if (v2Callback != null){
                    v2Callback.onFailed(code, message);
                }
            }
        }, false);
    }

    /**
     * role data tool.
     *
     * @param gameData the game data
     * @return the string
     */
    public static String getServerName(GameData gameData) {
        String serverName = gameData.getServerName();
        if (TextUtils.isEmpty(serverName)) {
            // An empty or null name falls back to this fixed label, so later string building never
            // sees an empty server.
            serverName = "1_region";
        }
        return serverName;
    }

    public static String getRoleName(GameData gameData) {
        String roleName = gameData.getRoleName();
        if (TextUtils.isEmpty(roleName)) {
            // Example: an empty role name with server "s1" and role id 42 gives "s1_42". If the
            // server is empty too, the result is "1_region_42".
            roleName = getServerName(gameData) + "_" + gameData.getRoleId();
        }
        return roleName;
    }

    public static int getRoleLevel(GameData data) {
        String roleLevel = data.getRoleLevel();
        // Missing and non-numeric levels both yield 1: "15" parses to 15, while "" or "abc" return
        // 1.
        if (TextUtils.isEmpty(roleLevel)) {
            return 1;
        }
        try {
            return Integer.parseInt(roleLevel);
        } catch (Exception e) {
            return 1;
        }
    }

    public static Activity getActivity() {
        // Reads the activity held by the SDK config singleton at call time.
        return SDKConfig.Companion.getInstance().getActivity();
    }
}
