/*
 * Agreement presenter that adds a marketing agreement page to BasePresenter's user and privacy
 * pages. showMarketingAgreement opens WebActivity with type 3 and the given URL. If there is no
 * current activity, it only logs an error.
 */
package com.torvinor.module.ua

import android.content.Intent
import com.torvinor.framework.utils.ComboLog
import com.torvinor.openapi.ComboApplication

class OverseaProtocolPresenter(currentInterfaceId: String, uid: String?) :
    BasePresenter(currentInterfaceId, uid) {

    /**
     * 打开营销协议页面
     * @param marketingAgreementUrl String 营销协议地址
     */
    fun showMarketingAgreement(marketingAgreementUrl: String) {
        ComboApplication.getCurrentActivity()?.run {
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra("agreement_type", 3)
            intent.putExtra("marketing_agreement_url", marketingAgreementUrl)
            startActivity(intent)
        } ?: let {
            ComboLog.e("can not find current activity when show marketing agreement")
        }
    }
}
