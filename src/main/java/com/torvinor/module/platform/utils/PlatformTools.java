package com.torvinor.module.platform.utils;

import android.content.Context;
import android.text.TextUtils;

import com.torvinor.framework.utils.ComboLog;
import com.torvinor.module.platform.PlatformApiServer;
import com.torvinor.module.platform.PlatformModule;
import com.torvinor.module.platform.data.SDKData;
import com.torvinor.module.platform.data.UserData;
import com.torvinor.support.base.BaseInfo;
import com.torvinor.support.base.H;
import com.torvinor.support.base.KibanaDataReport;
import com.torvinor.support.base.info.SDKInfo;
import com.landaRen.sdk.analysis.AnalysisSDK;
import com.landaRen.support.utils.GsonUtils;
import com.landaRen.support.utils.PathUtils;
import com.landaRen.support.utils.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PlatformTools {
    public static final String PLATFORM_HEADER_KEY = "platform";
    public static final String PLATFORM_HEADER_VALUE = "true";

    /**
     * Starts from the platform flag entry and lets H build the final header map from it.
     */
    public static Map<String, String> getPlatformHeader() {
        Map<String, String> map = new HashMap<>();
        map.put(PLATFORM_HEADER_KEY, PLATFORM_HEADER_VALUE);
        return H.INSTANCE.getHeader(map);
    }

    public static String getString(String key) {
        // An empty or null key returns an empty string without consulting BaseInfo.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return BaseInfo.Companion.getInstance().getString(key);
    }

    public static void analysisReport(String event){
        analysisReport(event,null);
    }
    public static  void analysisReport(String event, Map<String, String> customInfo){
        ComboLog.d("analysis report:"+event);
        // openId stays empty when there is no user data, so events are still reported before
        // login.
        String openId = "";
        UserData userData = SDKData.Companion.getInstance().getUserData();
        if (userData != null){
            openId = userData.getOpenId();
        }
        Integer appId = SDKInfo.INSTANCE.getEnvInfo().getAppId();
        if (appId == null){
            // A missing app id is reported as 10 instead of failing on toString.
            appId = 10;
        }
        AnalysisSDK.Companion.getInstance().report(
                appId.toString(),
                SDKInfo.INSTANCE.getChannelId(),
                PlatformModule.INSTANCE.getModuleVersion(),
                event,
                openId,
                SDKInfo.INSTANCE.getChannelVersion(),
                SDKInfo.INSTANCE.deviceId(),
                customInfo);
    }


    /**
     * Mutates and returns the caller's map. module is always set, open_id only when non-empty, and
     * the heart beat, channel and game fields only when user data exists.
     */
    public static Map<String, Object> getKibanaData(Map<String, Object> map) {
        UserData userData = SDKData.Companion.getInstance().getUserData();
        map.put("module", "combo_login");
        if (null != userData) {
            if (!TextUtils.isEmpty(userData.getOpenId())) {
                map.put("open_id", userData.getOpenId());
            }
            map.put("heart_beat", userData.getHeartBeat());
            map.put("channel_id", SDKInfo.INSTANCE.getChannelId());
            map.put("channel_version", SDKInfo.INSTANCE.getChannelVersion());
            map.put("game_biz", SDKInfo.INSTANCE.gameBiz());
        }
        return map;
    }

    public static void kibanaReport(Map<String, Object> map) {
        KibanaDataReport.Companion.getInstance().report(getKibanaData(map));
    }

    /**
     * uni特殊转义
     */
    private final static String pattern = "[0-9a-fA-F]{4}";// 四个十六进制字符

    public static String unicodeToCn(String str) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        int len = str.length();


        while (i < len) {
            String s = str.substring(i);
            if (isStartWithUnicode(s)) {
                sb.append(decodeUnicodeEscape(s));
                i += 6;
            } else {
                sb.append(str, i, i + 1);
                i++;
            }
        }
        String result = sb.toString();
        // A backslash before an ideographic space is dropped, and the space is kept.
        if (result.contains("\\　")) {
            result = result.replaceAll("\\\\　", "　");
        }
        // When a backslash-n pair is present, the regex turns each run of two backslashes followed
        // by n into a real newline.
        if (result.contains("\\n")) {
            result = result.replaceAll("\\\\\\\\n", "\n");
        }
        return result;
    }

    private static String decodeUnicodeEscape(String str) {
        // Callers check the prefix and the hex digits first, so characters 2 to 5 always parse.
        // The value fits in one char because four hex digits reach at most 0xFFFF.
        String sub = str.substring(2, 6);
        return String.valueOf((char) Integer.decode("0x" + sub).intValue());
    }

    private static boolean isStartWithUnicode(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        if (!str.startsWith("\\u")) {
            return false;
        }
        if (str.length() < 6) {
            return false;
        }
        String s = str.substring(2, 6);
        return Pattern.matches(pattern, s);
    }

    public static String getSPath(Context context,String id) {
        // Data files sit directly in the data directory, named <id>.json.
        return getDataFilePath(context, "data") + id + ".json";
    }

    public static int getSVersion(Context context,String id) {
        String path = getDataFilePath(context, "version") + "version_" + id + ".json";
        File file = new File(path);
        // Version 1 is the default for a missing file, a null parse result and an IOException
        // alike.
        if (!file.exists()) {
            return 1;
        }
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            String json = Tools.readByIs(fileInputStream);
            PlatformApiServer.VersionEntity versionEntity = GsonUtils.toBean(json, PlatformApiServer.VersionEntity.class);
            if (versionEntity == null) {
                return 1;
            }
            return versionEntity.getVersion();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 1;
    }

    public static void saveVersion(Context context,String id, int version) {
        // Overwrites the whole file with the serialized entity, creating parent directories first.
        // Failures are only printed, so callers cannot tell whether the write happened.
        String json = GsonUtils.toString(new PlatformApiServer.VersionEntity(version));
        String path = getDataFilePath(context, "version") + "version_" + id + ".json";

        OutputStream out = null;
        try {
            File file = new File(path);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            out.write(json.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static  void saveSData(String sdata,String path){
        // Logs the full content, then writes it to the given path with the same
        // create-and-overwrite steps as saveVersion.
        ComboLog.d("save data :"+sdata);
        OutputStream out = null;
        try {
            File file = new File(path);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            out.write(sdata.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static String getDataFilePath(Context context,String key) {
        // Example: key "version" with overseas and dev both on ends in .../s/version/s_os_dev/.
        // The suffixes keep each environment's files apart, and the trailing separator lets
        // callers append a file name directly.
        String path = PathUtils.getDataFilePath(context) + "mihoyo_sdk/s/"+key+"/s";
        if (H.INSTANCE.isOversea()) {
            path += "_os";
        }
        if (H.INSTANCE.isDev()) {
            path += "_dev";
        }
        path += File.separator;
        return path;
    }

    /**
     * limitLen only truncates: a name over six characters keeps its first six plus "...".
     * Otherwise the first and last characters stay, and the middle becomes one asterisk per
     * character, capped at four.
     */
    public static String getAsteriskName(String roleName, boolean limitLen) {
        if (TextUtils.isEmpty(roleName)) {
            return "";
        }
        if (limitLen) {
            if (roleName.length() > 6) {
                return roleName.substring(0, 6) + "...";
            }
            return roleName;
        }
        // A name of one or two characters has no middle to hide and is returned as is.
        if (roleName.length() <= 2) {
            return roleName;
        }
        String nameFirst = roleName.substring(0, 1);
        String nameEnd = roleName.substring(roleName.length() - 1);
        String nameCenter = roleName.substring(1, roleName.length() - 1);
        StringBuilder nameCenterBuilder = new StringBuilder();
        // Example: "abcd" becomes "a**d", and "abcdefgh" becomes "a****h" because its
        // six-character middle is capped at four asterisks.
        if (nameCenter.length() <= 4) {
            for (int i = 0; i < nameCenter.length(); i++) {
                nameCenterBuilder.append("*");
            }
        } else {
            nameCenterBuilder.append("****");
        }
        return nameFirst + nameCenterBuilder.toString() + nameEnd;
    }


}
