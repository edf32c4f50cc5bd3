/*
 * Default channel-module behaviour. Login data is copied from SDKData's current user. Logout
 * without confirmation reuses logout. The anti-addiction check succeeds at once with an empty JSON
 * object. QR raw data is an empty map, and the anti-addiction interval is -1.
 */
package com.landaren.combo.account

import com.torvinor.module.platform.data.SDKData
import com.landaren.combo.interf.IAccountModule
import org.json.JSONObject

abstract class BaseChannelAccountModule : BaseAccountModule(), ICNChannelModule {


    override fun getLoginData(): IAccountModule.LoginData? {
        // Returns null when no user is stored. heartBeat is compared with true, so a null
        // heartBeat becomes false in the login data.
        return if (SDKData.getInstance().userData == null) null else SDKData.getInstance()
            .userData?.run {
                IAccountModule.LoginData(
                    comboId,
                    openId,
                    token,
                    heartBeat == true,
                    guest,
                    isNewAccount,
                    accountType,
                    channelToken,
                    data
                )
            }
    }

    override fun logoutWithoutConfirm(callback: IAccountModule.ILogoutCallback) {
        logout(callback)
    }

    override fun checkAntiAddiction(callback: ICNChannelModule.IAntiAddictionCallback) {
        callback.onSuccess(JSONObject())
    }

    override fun getQrCodeRawData(): HashMap<String, Any> {
        return hashMapOf()
    }

    override fun antiAddictionIntervalTime(): Long {
        return -1L
    }
}
