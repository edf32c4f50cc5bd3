/*
 * Defines the account contract of a channel. Asynchronous actions report through the callback
 * interfaces declared inside, getters answer at once, and three final classes carry login results.
 * getToken is the only default method. ComboLoginResponseEntity.toResponseMap turns a login
 * answer, including its JSON data, into ordered maps and lists for the game.
 */
package com.landaren.combo.interf;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The account API of the "login" module: sign-in, role, payment and account pages of the current
 * channel. Getters are plain Java getters, so Kotlin callers may read them as properties
 * (module.accountId) and Kotlin implementers override them as functions (getAccountId()).
 */
public interface IAccountModule {

    /**
     * Each action below answers through its own callback type. Most offer onSuccess with a message
     * and onFailed with a code and an exception.
     */
    void realInit(IAccountModuleInitCallback callback);

    void login(ILoginCallback callback);

    /**
     * Shares ILoginCallback with login, so both give a ComboLoginResponseEntity on success.
     */
    void cloudGameLogin(ILoginCallback callback);

    /**
     * A null callback logs out without telling anyone.
     */
    void logout(ILogoutCallback callback);

    /**
     * Shares ILogoutCallback with logout, including its onCancel outcome.
     */
    void logoutWithoutConfirm(ILogoutCallback callback);

    void switchRole(ISwitchRoleCallback callback);

    void guestBindPhone(IGuestBindCallback callback);

    /**
     * amount is a boxed Integer and may be null. The order and product details are all strings,
     * and the outcome is one of IPayCallback's four calls.
     */
    void pay(Integer amount, String gameProductId, String productName, String productDesc, String expend,
             String orderId, String currency, String foreignSerial, String encodeOrder, IPayCallback callback);

    void exitGame(IExitCallback callback);

    /**
     * All three arguments are strings taken in the order uid, token, account, so swapped arguments
     * still compile.
     */
    void setAccount(String uid, String token, String account);

    /**
     * Each has query pairs with an open call; hasScanLogin pairs with openScanCode, which takes
     * the request as one string.
     */
    boolean hasUserCenter();

    void openUserCenter();

    void closeUserCenter();

    boolean hasForum();

    void openForum();

    boolean hasCustomerService();

    void openCustomerService();

    boolean hasScanLogin();

    void openScanCode(String params);

    boolean isAccountBindMobile();

    boolean isAccountRealName();

    String getBindState();

    String getAccountName();

    String getAsteriskAccountName();

    void bindMobile(IResultCallback callback);

    void bindEmail(IResultCallback callback);

    void bindRealName(IResultCallback callback);

    void verifyEmail(IResultCallback callback);

    String getAccountId();

    String getAccountType();

    String getRoleId();

    String getServerId();

    String getRoleLevel();

    /**
     * Null until a login has been verified.
     */
    LoginData getLoginData();

    /**
     * Extra order fields the channel sends when an order is created; null for none.
     */
    Map<String, Object> extensionCreateOrderParams();

    void registerNotifyCallback(IMiHoYoSDKNotifyCallback callback);

    /**
     * The combo token of the current login, null when nobody is logged in.
     */
    default String getToken() {
        // Null both when there is no login and when the login's token is null.
        LoginData data = getLoginData();
        return data == null ? null : data.token;
    }

    interface IAccountModuleInitCallback {
        void onSuccess(String message);

        void onFailed(int code, Exception e);
    }

    interface ILoginCallback {
        void onSuccess(String message, ComboLoginResponseEntity entity);

        void onFailed(int code, Exception e);

        void onCancel();
    }

    interface ILogoutCallback {
        void onSuccess(String message);

        void onFailed(int code, Exception e);

        void onCancel();
    }

    interface ISwitchRoleCallback {
        void onSuccess(String message);

        void onFailed(int code, Exception e);
    }

    interface IGuestBindCallback {
        void onSuccess(String message);

        void onFailed(int code, Exception e);
    }

    interface IExitCallback {
        void onSuccess(String message);

        void onFailed(int code, Exception e);
    }

    /**
     * The failure method here is onFailure, not onFailed as in the other callbacks. onSuccess also
     * gives the order id and a map of updated user data whose value type is left open.
     */
    interface IPayCallback {
        void onSuccess(String message, String orderId, Map<String, ?> updateUserData);

        void onFailure(int code, Exception e);

        void onCancel(String message);

        void onUnknown(String message);
    }

    /**
     * One string answer, shared by the bind and verify calls.
     */
    interface IResultCallback {
        void onResult(String result);
    }

    /**
     * Account events the channel SDK raises by itself (account switch, binding, real name).
     */
    interface IMiHoYoSDKNotifyCallback {
        void onAccountSwitch();

        void onBindPhoneNotify(String uid);

        void onRealNameNotify(String uid);

        void onOpenBind();

        void onBindUserCenterNotify(String guestId, String aid, String token);
    }

    /**
     * The verified login as the other modules read it.
     */
    final class LoginData {
        public final long comboId;
        public final String openId;
        public final String token;
        public final boolean heartBeat;
        public final boolean guest;
        /**
         * Boxed, so it can be null, whereas guest and heartBeat always hold a value.
         */
        public final Boolean isNewAccount;
        public final int accountType;
        public final String channelToken;
        /**
         * A raw string, unlike the JSONObject data of ComboLoginResponseEntity.
         */
        public final String data;

        /**
         * Every field is final and set only here, so a LoginData never changes once built.
         */
        public LoginData(long comboId, String openId, String token, boolean heartBeat, boolean guest,
                         Boolean isNewAccount, int accountType, String channelToken, String data) {
            this.comboId = comboId;
            this.openId = openId;
            this.token = token;
            this.heartBeat = heartBeat;
            this.guest = guest;
            this.isNewAccount = isNewAccount;
            this.accountType = accountType;
            this.channelToken = channelToken;
            this.data = data;
        }
    }

    /**
     * What the channel's own sign-in gave: its token and uid, and whether the account is a guest or
     * newly registered.
     */
    final class ChannelLoginResponseEntity {
        public final String token;
        public final String uid;
        public final boolean guest;
        public final boolean isNewUser;

        public ChannelLoginResponseEntity(String token, String uid, boolean guest, boolean isNewUser) {
            this.token = token;
            this.uid = uid;
            this.guest = guest;
            this.isNewUser = isNewUser;
        }

        /**
         * Package-private and used only by toResponseMap below. Keys come in insertion order, and
         * isNewUser goes out as is_new_register.
         */
        Map<String, Object> toResponseMap() {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("uid", uid);
            map.put("token", token);
            map.put("guest", guest);
            map.put("is_new_register", isNewUser);
            return map;
        }
    }

    /**
     * The login answer sent to the game.
     */
    final class ComboLoginResponseEntity {
        /**
         * May be null, in which case toResponseMap leaves out the channel key.
         */
        public final ChannelLoginResponseEntity channel;
        public final String openId;
        public final String comboToken;
        public final String deviceId;
        public final int channelId;
        /**
         * Boxed, so it may be null and is put into the map as null; channelId and accountType are
         * plain ints.
         */
        public final Integer appId;
        public final int accountType;
        /**
         * May be null, in which case only the fixed fields and channel are sent.
         */
        public final JSONObject data;

        public ComboLoginResponseEntity(ChannelLoginResponseEntity channel, String openId, String comboToken,
                                        String deviceId, int channelId, Integer appId, int accountType,
                                        JSONObject data) {
            this.channel = channel;
            this.openId = openId;
            this.comboToken = comboToken;
            this.deviceId = deviceId;
            this.channelId = channelId;
            this.appId = appId;
            this.accountType = accountType;
            this.data = data;
        }

        /**
         * The fixed fields first, then the keys of data (a key of data replaces a fixed one, as in
         * LoginVerifyEntity.toMap), and the channel's sign-in under "channel". Nested JSON becomes
         * plain maps and lists.
         */
        public Map<String, Object> toResponseMap() {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("open_id", openId);
            map.put("combo_token", comboToken);
            map.put("device_id", deviceId);
            map.put("channel_id", channelId);
            map.put("app_id", appId);
            map.put("account_type", accountType);
            // A LinkedHashMap keeps a replaced key in its first position. For example, data
            // {"open_id":"x"} changes open_id's value, but open_id stays first.
            if (data != null) {
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, plain(data.opt(key)));
                }
            }
            if (channel != null) {
                // Put last, so it overrides any key of data named channel.
                map.put("channel", channel.toResponseMap());
            }
            return map;
        }

        private static Object plain(Object value) {
            // Recurses through nested values: {"a":[1,{"b":null}]} becomes a map with a mapped to
            // the list [1, {b = null}].
            if (value instanceof JSONObject) {
                JSONObject obj = (JSONObject) value;
                Map<String, Object> map = new LinkedHashMap<>();
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, plain(obj.opt(key)));
                }
                return map;
            }
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(plain(array.opt(i)));
                }
                return list;
            }
            // JSONObject.NULL, the JSON null marker, becomes a real null; strings, numbers and
            // booleans pass through unchanged.
            return value == JSONObject.NULL ? null : value;
        }
    }
}
