package com.landaRen.sdk.userpermission.internal.utils

import android.content.Context
import com.landaRen.sdk.userpermission.internal.UserAgreementHandler
import java.util.Locale

object UPTools {

    /**
     * The handler's text for key, or the key itself.
     */
    fun getString(key: String): String = UserAgreementHandler.instance.getString(key) ?: key

    /**
     * The system language as the texts files name it: "zh-cn" / "zh-tw" for Chinese, else the
     * bare language ("en", "ja" ...).
     */
    fun getLanguage(context: Context?): String {
        val locale = context?.resources?.configuration?.locales?.get(0) ?: Locale.getDefault()
        val language = locale.language.lowercase(Locale.ROOT)
        return if (language == "zh") "zh-" + locale.country.lowercase(Locale.ROOT) else language
    }
}
