/*
 * Base presenter for agreement screens. It reports the user's choice to UserAgreementHandler and
 * opens agreement pages in WebActivity. accept and refuse both forward the choice and set
 * isFinished. onDestroy checks that flag, so a screen closed without a choice is reported as a
 * refusal. Subclasses reuse showAgreement with their own type codes.
 */
package com.torvinor.module.ua

import android.content.Intent
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.ua.data.MarketingAgreementEntity
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.info.SDKInfo
import com.landaren.combo.plugin.ui.BaseInterfacePresenterWithOutSub

abstract class BasePresenter(currentInterfaceId: String, private val uid: String?) :
    BaseInterfacePresenterWithOutSub(currentInterfaceId) {

    /**
     * This flag is set once a choice has been reported, and it stops onDestroy from sending a
     * refusal afterwards.
     */
    private var isFinished = false

    /**
     * Uses its own uid argument, not the constructor uid that refuse uses. By default the
     * marketing state is not recorded.
     */
    fun accept(
        uid: String?,
        token: String?,
        needRecordMarketingAgreementState: Boolean = false,
        marketingAgreementState: Boolean = false,
        marketingAgreementEntity: MarketingAgreementEntity? = null
    ) {
        UserAgreementHandler.getInstance().onAccept(
            needRecordMarketingAgreementState, uid, token, marketingAgreementEntity, marketingAgreementState
        )
        isFinished = true
    }

    fun refuse() {
        UserAgreementHandler.getInstance().onRefuse(uid)
        isFinished = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // 客户端类型 8 关闭时不视为拒绝
        if (!isFinished && SDKInfo.clientType != 8) {
            refuse()
        }
    }

    /**
     * 打开用户协议页面
     */
    fun showUserAgreement() {
        showAgreement(1)
    }

    /**
     * 打开隐私协议页面
     */
    fun showUserPrivacy() {
        showAgreement(2)
    }

    /**
     * Types 1 and 2 come from the methods above. With no current activity, nothing opens and only
     * an error is logged.
     */
    protected fun showAgreement(type: Int) {
        ComboApplication.getCurrentActivity()?.run {
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra("agreement_type", type)
            startActivity(intent)
        } ?: let {
            ComboLog.e("can not find current activity when show agreement with type $type")
        }
    }
}
