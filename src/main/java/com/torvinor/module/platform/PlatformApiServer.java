/*
 * Groups data classes that Gson fills from JSON, matching each field by its @SerializedName key or
 * otherwise by its field name. The init and login results are turned into InitData and UserData
 * through toInitData and toUserData, and each of these copies only some of the fields.
 * LoginVerifyEntity also works in the other direction: toMap builds a parameter map from the
 * stored login values, device and app values read from SDKInfo, and two sources of extra JSON
 * keys. The other classes are plain holders for order, verification, price-tier and red-point
 * data, and they share no state.
 */
package com.torvinor.module.platform;

import android.text.TextUtils;

import com.torvinor.module.platform.data.InitData;
import com.torvinor.module.platform.data.UserData;
import com.torvinor.support.base.info.SDKInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface PlatformApiServer {

    /**
     * Initialization settings read from JSON. Fields with initializers keep those values when
     * their key is absent, because Gson creates the object through the implicit no-argument
     * constructor before it sets any fields.
     */
    class InitEntity {

        private boolean protocol;
        @SerializedName("log_level")
        @Expose
        private String analysisLogLevel;
        @SerializedName("qr_enabled")
        @Expose
        private boolean qrEnabled;
        @SerializedName("announce_url")
        @Expose
        private String announceUrl = "";
        @SerializedName("push_alias_type")
        @Expose
        private int pushAliasType = 1;
        @SerializedName("disable_ysdk_guard")
        @Expose
        private boolean disableYSDKGuard = true;
        @SerializedName("enable_announce_pic_popup")
        @Expose
        private boolean enableAnnouncePicPopup = false;

        public boolean isProtocol() {
            return protocol;
        }

        public boolean isQrEnabled() {
            return qrEnabled;
        }

        public String getAnnounceUrl() {
            return announceUrl;
        }

        public String getAnalysisLogLevel() {
            return analysisLogLevel;
        }

        public int getPushAliasType() { return pushAliasType; }

        public boolean isEnableAnnouncePicPopup() {
            return enableAnnouncePicPopup;
        }

        /**
         * Copies the protocol, QR and guard flags, and maps the log level to a numeric analysis
         * type. The announce URL, the push alias type and the picture-popup flag are not copied
         * into InitData.
         */
        public InitData toInitData() {
            InitData data = new InitData();
            data.setProtocol(protocol);
            data.setQrEnabled(qrEnabled);
            // 1 = default, 3 = WARNING, 2 = ERROR
            int analysisType = 1;
            // Equality is tested on the literal, so a null or missing log level falls through to
            // 1. For example, "ERROR" gives 2 and "INFO" gives 1.
            if("WARNING".equals(analysisLogLevel)) {
                analysisType = 3;
            } else if("ERROR".equals(analysisLogLevel)) {
                analysisType = 2;
            }
            data.setDisableYSDKGuard(this.disableYSDKGuard);
            data.setAnalysisType(analysisType);
            return data;
        }
    }
    /**
     * Login verification result that also holds a raw extra-data string and a heartbeat flag, both
     * of which toMap and toUserData pass on.
     */
    class LoginVerifyEntity {

        @SerializedName("open_id")
        @Expose
        String openId;

        @SerializedName("combo_token")
        @Expose
        String comboToken;

        @SerializedName("account_type")
        @Expose
        int accountType;

        @SerializedName("fatigue_remind")
        @Expose
        FatigueRemindEntity fatigueRemindEntity;

        /**
         * When non-empty, this must hold the text of a JSON object, because toMap parses it with
         * JSONObject.
         */
        String data;
        boolean heartbeat = false;


        /**
         * Builds the map in three layers, and each put overwrites any earlier value for the same
         * key: first the fixed login and SDKInfo fields, then the keys of data, then the keys of
         * params. So with data {"account_type":2} and params {"account_type":5}, the map ends with
         * 5. A JSONException, for example from unparseable data, stops the merging at that point.
         * The partly filled map is still returned, and params are then not merged at all.
         */
        public Map<String, Object> toMap(JSONObject params) {
            Map<String, Object> map = new HashMap<>();
            try {

                map.put("open_id", openId);
                map.put("combo_token", comboToken);
                map.put("device_id", SDKInfo.INSTANCE.deviceId());
                map.put("channel_id", SDKInfo.INSTANCE.getChannelId());
                map.put("app_id", SDKInfo.INSTANCE.getEnvInfo().getAppId());
                map.put("account_type", accountType);

                // Null or empty data is skipped without any parsing.
                if (!TextUtils.isEmpty(data)) {
                    JSONObject dataObj = new JSONObject(data);
                    Iterator<String> iter = dataObj.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        Object value = dataObj.get(key);
                        map.put(key, value);
                    }
                }
                // A null params, as passed by toMap(), adds nothing to the map.
                if (params != null) {
                    Iterator<String> iter = params.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        Object value = params.get(key);
                        map.put(key, value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return map;
        }

        public Map<String, Object> toMap() {
            return this.toMap(null);
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public String getOpenId() {
            return openId;
        }

        public String getComboToken() {
            return comboToken;
        }

        public String getData() {
            return data;
        }

        public FatigueRemindEntity getFatigueRemindEntity() {
            return fatigueRemindEntity;
        }

        public boolean isHeartbeat() {
            return heartbeat;
        }

        public void setHeartbeat(boolean heartbeat) {
            this.heartbeat = heartbeat;
        }

        public int getAccountType() {
            return accountType;
        }

        public void setAccountType(int accountType) {
            this.accountType = accountType;
        }

        public void setComboToken(String comboToken) {
            this.comboToken = comboToken;
        }

        public void setData(String data) {
            this.data = data;
        }

        /**
         * Returns the same flag as isHeartbeat.
         */
        public boolean needHeart() {
            return heartbeat;
        }

        /**
         * Copies the login values into UserData; the fatigue reminder is not carried over.
         */
        public UserData toUserData() {
            UserData data = new UserData();
            data.setOpenId(openId);
            data.setToken(comboToken);
            data.setData(this.data);
            data.setHeartBeat(heartbeat);
            data.setAccountType(accountType);
            return data;
        }
    }
    /**
     * Fatigue-reminder part of the login result. durations and the boxed resetPoint stay null when
     * their keys are absent.
     */
    class FatigueRemindEntity {
        private List<Long> durations;
        private String nickname;

        @SerializedName("reset_point")
        @Expose
        private Long resetPoint;

        public List<Long> getDurations() {
            return durations;
        }

        public String getNickname() {
            return nickname;
        }

        public Long getResetPoint() {
            return resetPoint;
        }
    }
    /**
     * Carries a version code that is fixed at construction; there is no setter.
     */
    class VersionEntity {
        private int version;

        public VersionEntity(int versionCode) {
            this.version = versionCode;
        }

        public int getVersion() {
            return version;
        }
    }
    class CreateOrderEntity {

        @SerializedName("order_no")
        @Expose
        private String orderNo;

        @SerializedName("encode_order")
        private String encodeOrder;

        @SerializedName("foreign_serial")
        @Expose
        private String foreignSerial;

        private String amount;
        private String currency;

        private String account;

        public String getOrderNo() {
            return orderNo;
        }

        public String getCurrency() {
            return currency;
        }

        public String getAmount() {
            return amount;
        }

        public String getForeignSerial() {
            return foreignSerial;
        }

        public String getEncodeOrder() {
            return encodeOrder;
        }

        public String getAccount() {
            return account;
        }
    }
    class AntiIndulgenceEntity {

        private boolean stop;

        public boolean isStop() {
            return stop;
        }
    }
    /**
     * Flags that say which verification steps are required. Each one defaults to false when its
     * key is absent.
     */
    class BeforeVerifyEntity {
        @Expose
        @SerializedName("is_heartbeat_required")
        private boolean heartbeat;

        @Expose
        @SerializedName("is_realname_required")
        private boolean realname;

        @Expose
        @SerializedName("is_guardian_required")
        private boolean guardian;

        public boolean isHeartbeat() {
            return heartbeat;
        }

        public boolean isRealname() {
            return realname;
        }

        public boolean isGuardian() {
            return guardian;
        }
    }
    /**
     * Holds a suggested currency and a list of tiers. Each tier holds one PriceTierEntity for each
     * entry of its t_price array.
     */
    class PriceTierListEntity {

    @SerializedName("suggest_currency")
    @Expose
    private String suggestCurrency;
    private List<PriceTierTEntity> tiers;

    public String getSuggestCurrency() {
        return suggestCurrency;
    }

    public void setSuggestCurrency(String suggestCurrency) {
        this.suggestCurrency = suggestCurrency;
    }

    public List<PriceTierTEntity> getTiers() {
        return tiers;
    }

    public void setTiers(List<PriceTierTEntity> tiers) {
        this.tiers = tiers;
    }

}
    class PriceTierTEntity {

    @SerializedName("tier_id")
    @Expose
    private String tierId;
    @SerializedName("t_price")
    @Expose
    private List<PriceTierEntity> tPrice;

    public String getTierId() {
        return tierId;
    }

    public void setTierId(String tierId) {
        this.tierId = tierId;
    }

    public List<PriceTierEntity> gettPrice() {
        return tPrice;
    }

    public void settPrice(List<PriceTierEntity> tPrice) {
        this.tPrice = tPrice;
    }

}
    /**
     * enable is kept as an int rather than a boolean, and price is kept as a string, so callers
     * get both exactly as they appear in the JSON.
     */
    class PriceTierEntity {
        private int enable;
        private String country;
        private String currency;
        private String price;
        private String symbol;

        public int getEnable() {
            return enable;
        }

        public void setEnable(int enable) {
            this.enable = enable;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getSymbol() {
            return symbol;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }
    }
    class RedPointListEntity {

        @SerializedName("infos")
        @Expose
        private List<RedPointInfoEntity> infos;

        public List<RedPointInfoEntity> getInfos() {
            return infos;
        }

        public void setInfos(List<RedPointInfoEntity> infos) {
            this.infos = infos;
        }

    }
    /**
     * display has no annotation, so it is filled only by plain field-name matching or through
     * setDisplay.
     */
    class RedPointInfoEntity {

        @SerializedName("content_id")
        @Expose
        private int contentId;
        @SerializedName("red_point_type")
        @Expose
        private int redPointType;

        private boolean display;

        public int getContentId() {
            return contentId;
        }

        public void setContentId(int contentId) {
            this.contentId = contentId;
        }

        public boolean isDisplay() {
            return display;
        }

        public void setDisplay(boolean display) {
            this.display = display;
        }

        public int getRedPointType() {
            return redPointType;
        }

        public void setRedPointType(int redPointType) {
            this.redPointType = redPointType;
        }


    }
}
