/*
 * Builds tracking events for account, verification, real-name, face-check, payment and restriction
 * flows and sends them to ComboTracker. Each event class fixes an event id and event name, and
 * takes a type and a stage code from its companion constants. The traceX helpers build a new event
 * from those codes, while trace() sends one of the shared prebuilt instances such as
 * REGISTER_REVEAL. Every path ends in traceInternal, which adds the current role id and account
 * details at the moment of the call.
 */
package com.torvinor.module.platform.trace

import com.torvinor.module.platform.data.SDKData
import com.landaren.combo.MHYCombo
import com.landaren.sdk.combo.tracer.ComboTraceEvent
import com.landaren.sdk.combo.tracer.ComboTracker

object MDKTracker {

    @JvmStatic
    fun trace(event: ComboTraceEvent) {
        // Meant for the prebuilt vals below, such as BIND_REQUEST_SUCCESS, whose event, type and
        // stage are already fixed.
        traceInternal(event)
    }

    @JvmStatic
    fun traceLogin(type: Int, stage: Int) {
        // For example, traceLogin(LoginEvent.TYPE_ACCOUNT, LoginEvent.STAGE_LOGIN_SUCCESS) logs
        // event 102 "login" with type 2 and stage 6. The arguments are not checked against the
        // constants.
        traceInternal(LoginEvent(type, stage))
    }

    @JvmStatic
    fun traceVerify(type: Int, stage: Int) {
        // Stage codes 1 to 7 are the email steps and 8 to 14 the phone steps. The type only says
        // which verification triggered them.
        traceInternal(VerifyEvent(type, stage))
    }

    @JvmStatic
    fun traceRealName(type: Int, stage: Int) {
        // A new RealNameEvent is built on every call, so callers need not keep an instance.
        traceInternal(RealNameEvent(type, stage))
    }

    @JvmStatic
    fun traceRealPeople(stage: Int) {
        // Takes no type because RealPeopleEvent always passes TYPE_REALPEOPLE (1).
        traceInternal(RealPeopleEvent(stage))
    }

    @JvmStatic
    fun tracePay(type: Int, stage: Int) {
        // Pass PayEvent.TYPE_NONE (0) for stages that happen before a pay channel is chosen, such
        // as STAGE_FETCH_PRICE.
        traceInternal(PayEvent(type, stage))
    }

    @JvmStatic
    fun traceRestriction(type: Int, stage: Int) {
        // Type says which limit was hit (pay or play time), and stage says what the user did in
        // the dialog.
        traceInternal(RestrictionEvent(type, stage))
    }

    /**
     * 注册
     */
    val REGISTER_REVEAL = RegisterEvent(1)
    /**
     * These vals are single shared instances, so every trace(REGISTER_CAPTCHA) call sends the same
     * object with stage 2.
     */
    val REGISTER_CAPTCHA = RegisterEvent(2)
    @JvmStatic
    val REGISTER_CAPTCHA_SUCCESS = RegisterEvent(3)
    @JvmStatic
    val REGISTER_CAPTCHA_FAILED = RegisterEvent(4)
    val REGISTER_REQUEST = RegisterEvent(5)
    val REGISTER_REQUEST_SUCCESS = RegisterEvent(6)
    val REGISTER_REQUEST_FAILED = RegisterEvent(7)

    /**
     * Register events always carry event 101 and type 1. Only the stage varies, from 1 (REVEAL) to
     * 7 (REQUEST_FAILED).
     */
    class RegisterEvent(stage: Int) : ComboTraceEvent(
        event = 101,
        eventName = "register",
        type = 1,
        stage = stage
    )

    /**
     * 激活
     */
    val ACTIVE_REVEAL = ActiveEvent(1)
    val ACTIVE_REQUEST = ActiveEvent(2)
    val ACTIVE_REQUEST_SUCCESS = ActiveEvent(3)
    val ACTIVE_REQUEST_FAILED = ActiveEvent(4)
    val ACTIVE_CLOSE = ActiveEvent(5)

    /**
     * Unlike RegisterEvent, login has several types (captcha, account, auto, TapTap), so the
     * caller passes the type through traceLogin.
     */
    class LoginEvent(type: Int, stage: Int) : ComboTraceEvent(
        event = 102,
        eventName = "login",
        type = type,
        stage = stage
    ) {
        companion object {
            /**
             * 登录类型
             */
            const val TYPE_CAPTCHA = 1
            const val TYPE_ACCOUNT = 2
            const val TYPE_AUTO = 3
            const val TYPE_TAPTAP = 4
            /**
             * 登录
             */
            const val STAGE_REVEAL = 1
            const val STAGE_CAPTCHA = 2
            const val STAGE_CAPTCHA_SUCCESS = 3
            const val STAGE_CAPTCHA_FAILED = 4
            const val STAGE_LOGIN = 5
            const val STAGE_LOGIN_SUCCESS = 6
            const val STAGE_LOGIN_FAILED = 7
        }
    }

    /**
     * Type is fixed at 0, and the five ACTIVE_ vals above cover stages 1 to 5.
     */
    class ActiveEvent(stage: Int) : ComboTraceEvent(
        event = 103,
        eventName = "active",
        type = 0,
        stage = stage
    )

    /**
     * 删除游客
     */
    val VISITOR_DELETE_SUCCESS = VisitorDeleteEvent(1)
    val VISITOR_DELETE_FAILED = VisitorDeleteEvent(2)

    /**
     * Only two stages exist, success (1) and failure (2), with type fixed at 0.
     */
    class VisitorDeleteEvent(stage: Int) : ComboTraceEvent(
        event = 104,
        eventName = "visitorDelete",
        type = 0,
        stage = stage
    )

    /**
     * 绑定
     */
    val BIND_REVEAL = BindEvent(1)
    val BIND_CAPTCHA = BindEvent(2)
    val BIND_CAPTCHA_SUCCESS = BindEvent(3)
    val BIND_CAPTCHA_FAILED = BindEvent(4)
    val BIND_REQUEST = BindEvent(5)
    val BIND_REQUEST_SUCCESS = BindEvent(6)
    val BIND_REQUEST_FAILED = BindEvent(7)

    /**
     * Event id 1001 with type fixed at 1. The stages follow the same 1 to 7 pattern as register.
     */
    class BindEvent(stage: Int) : ComboTraceEvent(
        event = 1001,
        eventName = "bind",
        type = 1,
        stage = stage
    )

    /**
     * 验证
     */
    class VerifyEvent(type: Int, stage: Int) : ComboTraceEvent(
        event = 1003,
        eventName = "verify",
        type = type,
        stage = stage
    ) {
        /**
         * The phone stages repeat the email stages shifted by 7. For example, EMAIL_VERIFY_SUCCESS
         * is 6 and PHONE_VERIFY_SUCCESS is 13.
         */
        companion object {
            /**
             * 验证类型
             */
            const val TYPE_NEW_DEVICE = 1
            const val TYPE_SAFE_MOBILE = 2
            /**
             * 验证阶段
             */
            const val STAGE_EMAIL_REVEAL = 1
            const val STAGE_EMAIL_CAPTCHA = 2
            const val STAGE_EMAIL_CAPTCHA_SUCCESS = 3
            const val STAGE_EMAIL_CAPTCHA_FAILED = 4
            const val STAGE_EMAIL_VERIFY = 5
            const val STAGE_EMAIL_VERIFY_SUCCESS = 6
            const val STAGE_EMAIL_VERIFY_FAILED = 7
            const val STAGE_PHONE_REVEAL = 8
            const val STAGE_PHONE_CAPTCHA = 9
            const val STAGE_PHONE_CAPTCHA_SUCCESS = 10
            const val STAGE_PHONE_CAPTCHA_FAILED = 11
            const val STAGE_PHONE_VERIFY = 12
            const val STAGE_PHONE_VERIFY_SUCCESS = 13
            const val STAGE_PHONE_VERIFY_FAILED = 14
        }
    }

    /**
     * 实名
     */
    class RealNameEvent(type: Int, stage: Int) : ComboTraceEvent(
        event = 1004,
        eventName = "realname",
        type = type,
        stage = stage
    ) {
        /**
         * Stages 2 to 8 are phone checks and 9 to 15 are email checks. Stages 16 to 18 are the
         * final real-name request and its outcome.
         */
        companion object {
            /**
             * 实名类型
             */
            const val TYPE_REALNAME = 1
            const val TYPE_MODIFY_REALNAME = 2
            const val TYPE_REALPEOPLE_REALNAME = 3
            /**
             * 实名阶段
             */
            const val STAGE_REVEAL = 1
            const val STAGE_PHONE_VERIFY_REVEAL = 2
            const val STAGE_PHONE_CAPTCHA = 3
            const val STAGE_PHONE_CAPTCHA_SUCCESS = 4
            const val STAGE_PHONE_CAPTCHA_FAILED = 5
            const val STAGE_PHONE_VERIFY = 6
            const val STAGE_PHONE_VERIFY_SUCCESS = 7
            const val STAGE_PHONE_VERIFY_FAILED = 8
            const val STAGE_EMAIL_VERIFY_REVEAL = 9
            const val STAGE_EMAIL_CAPTCHA = 10
            const val STAGE_EMAIL_CAPTCHA_SUCCESS = 11
            const val STAGE_EMAIL_CAPTCHA_FAILED = 12
            const val STAGE_EMAIL_VERIFY = 13
            const val STAGE_EMAIL_VERIFY_SUCCESS = 14
            const val STAGE_EMAIL_VERIFY_FAILED = 15
            const val STAGE_REALNAME_REQUEST = 16
            const val STAGE_REALNAME_REQUEST_SUCCESS = 17
            const val STAGE_REALNAME_REQUEST_FAILED = 18
        }
    }

    /**
     * 实人认证
     */
    class RealPeopleEvent(stage: Int) : ComboTraceEvent(
        event = 1010,
        eventName = "realuser",
        type = TYPE_REALPEOPLE,
        stage = stage
    ) {
        /**
         * The stage constants are not in numeric order: STAGE_AGREEMENT is 2 but is declared after
         * STAGE_START_VERIFY (3). Go by the values, not the layout, when adding codes.
         */
        companion object {
            /**
             * 人脸识别
             */
            const val TYPE_REALPEOPLE = 1
            /**
             * 打开实名弹窗
             */
            const val STAGE_VIEW = 1
            /**
             * 点击开始验证
             */
            const val STAGE_START_VERIFY = 3
            /**
             * 同意协议
             */
            const val STAGE_AGREEMENT = 2
            /**
             * 调用阿里SDK认证
             */
            const val STAGE_ALISDK_INVOKE = 4
            /**
             * 阿里SDK认证通过
             */
            const val STAGE_ALISDK_VERIFY_PASS = 5
            /**
             * 人脸认证返回认证成功
             */
            const val STAGE_VERIFY_SUCCESS = 6
            /**
             * 人脸认证返回认证失败
             */
            const val STAGE_VERIFY_FAILED = 7
            /**
             * 刷脸过程 传入身份证号错误
             */
            const val STAGE_ALISDK_ID_ERROR = 8
            /**
             * 点击返回键弹出二次确认弹窗
             */
            const val STAGE_BACK_DIALOG = 9
            /**
             * 点击返回键
             */
            const val STAGE_BACK = 10
            /**
             * 二次确认弹窗 继续登录 点击
             */
            const val STAGE_CONTINUE_DIALOG = 11
            /**
             * 继续登录并调起登录
             */
            const val STAGE_CONTINUE_LOGIN = 12
            /**
             * 点击查看相关规则 (链接到H5)
             */
            const val STAGE_WEB_RULE = 13
            /**
             * 点击查看帮助 (链接到H5)
             */
            const val STAGE_WEB_HELP = 14
        }
    }

    /**
     * 付费
     */
    class PayEvent(type: Int, stage: Int) : ComboTraceEvent(
        event = 1008,
        eventName = "pay",
        type = type,
        stage = stage
    ) {
        /**
         * The type codes name pay channels. TYPE_NONE (0) is the only type code here that is zero.
         */
        companion object {
            /**
             * 付费渠道
             */
            const val TYPE_NONE = 0
            const val TYPE_ALIPAY = 1
            const val TYPE_WECHAT = 2
            const val TYPE_HUABEI = 3
            /**
             * 付费阶段
             */
            const val STAGE_FETCH_PRICE = 1
            const val STAGE_FETCH_PRICE_SUCCESS = 2
            const val STAGE_FETCH_PRICE_FAILED = 3
            const val STAGE_PAY_INTERFACE = 4
            const val STAGE_COUNTER_REVEAL = 5
            const val STAGE_CREATE_ORDER = 6
            const val STAGE_CREATE_ORDER_SUCCESS = 7
            const val STAGE_CREATE_ORDER_FAILED = 8
            const val STAGE_PAY_SUCCESS = 9
            const val STAGE_PAY_FAILED = 10
            const val STAGE_PAY_CHANNEL_CREATE_ORDER = 11
            const val STAGE_PAY_CHANNEL_START_CHANNEL_PAY = 12
        }
    }

    /**
     * 限制弹窗
     */
    class RestrictionEvent(type: Int, stage: Int) : ComboTraceEvent(
        event = 1020,
        eventName = "restriction",
        type = type,
        stage = stage
    ) {
        /**
         * STAGE_CLICK_PAY_CONTINUE_AND_NO_MORE_TIP (4) is a separate code from plain continue (3),
         * so both outcomes can be told apart in the logs.
         */
        companion object {
            /**
             * 限制类型
             */
            const val TYPE_PAY_LIMIT = 1
            const val TYPE_PLAY_TIME_LIMIT = 2
            /**
             * 限制阶段
             */
            const val STAGE_SHOW_ALTER = 1
            const val STAGE_CLICK_CLOSE = 2
            const val STAGE_CLICK_PAY_CONTINUE = 3
            const val STAGE_CLICK_PAY_CONTINUE_AND_NO_MORE_TIP = 4
        }
    }

    /**
     * 上报埋点事件
     */
    private fun traceInternal(event: ComboTraceEvent) {
        // The role id and account fields are read at call time, not when the event was built.
        // accountModule() is called separately for accountType and for accountId. When it returns
        // null, that field is sent as an empty string instead of failing.
        ComboTracker.log(
            event = event,
            userId = SDKData.instance.gameData.roleId,
            accountType = MHYCombo.accountModule()?.accountType ?: "",
            openId = MHYCombo.accountModule()?.accountId ?: ""
        )
    }
}
