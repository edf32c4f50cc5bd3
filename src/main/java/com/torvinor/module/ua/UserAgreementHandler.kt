/*
 * The show flow runs in two halves. show loads the resources and then, on an IO coroutine, reads
 * the cached record and asks the server whether the version has changed. Overseas with a uid, it
 * also fetches marketing agreement info. The results are posted to the main thread, where decide
 * either skips or opens the UI. While an agreement is on screen, shown holds whose record and
 * which server version to store. onAccept and onRefuse consume it, write the record, and answer
 * every callback through CallbackManager.
 */
package com.torvinor.module.ua

import android.os.Handler
import android.os.Looper
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.ua.constants.UADomain
import com.torvinor.module.ua.data.MarketingAgreementEntity
import com.torvinor.module.ua.data.UserAgreementCacheEntity
import com.torvinor.module.ua.data.UserAgreementEntity
import com.torvinor.module.ua.data.UserAgreementInfoEntity
import com.torvinor.module.ua.data.source.UARepository
import com.torvinor.support.base.H
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.support.http.Result
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Decides whether the agreement shows and answers the callbacks UAModule registered. The device
 * keeps the version it accepted (per user after login, for the device at launch); the server says
 * whether that version is still current. The agreement shows when it was never accepted or its
 * major version rose, and overseas also when the server asks about a marketing agreement; then
 * the callback gets onShown and, once the user decides, every registered callback gets onAccept
 * or onRefuse. Otherwise the callback gets onSkip.
 */
class UserAgreementHandler private constructor() {

    companion object {
        private val instance = UserAgreementHandler()

        @JvmStatic
        fun getInstance(): UserAgreementHandler = instance
    }

    /**
     * The agreement on screen: whose it is (null: the device's, at launch), the version the server
     * gave (null when it did not answer) and the UI showing it.
     */
    private class Shown(val uid: String?, val protocol: UserAgreementEntity?, val interfaceId: String)

    /**
     * The repository calls run on Dispatchers.IO, off the main thread. Because of SupervisorJob, a
     * failed launch does not cancel the scope, so later shows can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * decide is posted here, so its writes to shown and its UI calls happen on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Whether the agreement shows after login (the server's init setting); the launch-time
     * agreement does not depend on it.
     */
    private var enable = true

    /**
     * decide sets this when it opens a UI, and onAccept or onRefuse clear it. While it is null
     * those two methods do nothing, so a second decision for the same screen is ignored.
     */
    private var shown: Shown? = null

    fun setEnable(enable: Boolean) {
        this.enable = enable
    }

    fun setLanguage(lang: String) {
        UAContext.language = lang
    }

    /**
     * The environment picks the cache entries and the hosts (from ConfigCenter).
     */
    fun setEnv(env: String) {
        // env must be a decimal number. toInt throws NumberFormatException otherwise, before
        // UADomain is changed.
        UAContext.env = env.toInt()
        UADomain.setEnv(UAContext.env, SDKInfo.gameBiz())
    }

    /**
     * Closes the agreement on screen; closing it undecided counts as refusing it.
     */
    fun hide() {
        // This does nothing when no agreement is on screen. shown is not cleared here.
        shown?.let { ReplaceableUIManager.closeUserInterface(it.interfaceId) }
    }

    fun showUserAgreement(callback: IUAModule.IUACallback) {
        // With all three arguments null, this is the device's launch-time agreement, and the
        // marketing lookup is skipped.
        show(null, null, null, callback)
    }

    /**
     * params: {uid, token, country_code}, each optional; without a uid it is the device's agreement.
     */
    fun showUserAgreementWithParams(params: String, callback: IUAModule.IUACallback) {
        val json = toJson(params)
        // optString gives an empty string for a missing key. A missing or empty uid therefore
        // becomes null, which selects the device record, while an absent token or country_code
        // stays an empty string.
        show(json.optString("uid").ifEmpty { null }, json.optString("token"), json.optString("country_code"), callback)
    }

    /**
     * After login: params {token, uid, country_code}; skipped while the agreement is disabled.
     */
    fun showWithToken(params: String, callback: IUAModule.IUACallback) {
        // Only this login path checks enable; showUserAgreement and showUserAgreementWithParams
        // ignore it.
        if (!enable) {
            skip(callback, "user agreement disabled")
            return
        }
        showUserAgreementWithParams(params, callback)
    }

    /**
     * The user accepted: the device keeps the version as accepted and, when the screen asked about
     * the marketing agreement, the server gets the answer to it.
     */
    fun onAccept(
        needRecordMarketingAgreementState: Boolean,
        uid: String?,
        token: String?,
        marketingAgreementEntity: MarketingAgreementEntity?,
        marketingAgreementState: Boolean
    ) {
        // A decision that arrives with nothing on screen, either already answered or never shown,
        // is dropped, and no callback is answered.
        val current = shown ?: return
        // shown is cleared first, so a repeated accept finds null and returns.
        shown = null
        val repository = ServiceLocator.provideUaRepository()
        // The record is read again rather than reusing the one decide saw. It is stored under
        // current.uid; the uid argument is used only for the marketing request.
        val cache = cacheOf(repository, current.uid)
        // -1 marks the record as accepted; decide tests exactly needShow == -1.
        cache.needShow = -1
        cache.isUpdate = false
        // Without a server answer, protocol is null and the stored version stays as it was, so the
        // next compare still sends the old version.
        current.protocol?.let {
            cache.major = it.major
            cache.minimum = it.minimum
        }
        save(repository, current.uid, cache)
        if (needRecordMarketingAgreementState && marketingAgreementEntity != null) {
            // Runs without waiting on the IO scope. The result is only logged, and the callbacks
            // are answered before it completes.
            scope.launch {
                val result = repository.saveMarketingAgreementState(
                    marketingAgreementEntity.agreementId, marketingAgreementEntity.agreementVersion,
                    marketingAgreementState, token, uid
                )
                ComboLog.d("save marketing agreement state: $result")
            }
        }
        answer { it.onAccept() }
    }

    /**
     * The user refused: the agreement shows again next time.
     */
    fun onRefuse(uid: String?) {
        val current = shown ?: return
        shown = null
        val repository = ServiceLocator.provideUaRepository()
        val cache = cacheOf(repository, current.uid)
        // Any value other than -1 reads as not accepted in decide. The stored version fields are
        // left unchanged.
        cache.needShow = 1
        save(repository, current.uid, cache)
        answer { it.onRefuse() }
    }

    private fun show(uid: String?, token: String?, countryCode: String?, callback: IUAModule.IUACallback) {
        // Resources.loadConfig runs on the caller's thread before the coroutine starts.
        Resources.loadConfig()
        val repository = ServiceLocator.provideUaRepository()
        scope.launch {
            val cache = cacheOf(repository, uid)
            // The server compares the stored major and minimum with its own. An error Result
            // reaches decide, which treats it as no answer.
            val compared = repository.compareProtocolVersion(cache.major, cache.minimum)
            // A failed lookup or an empty list gives null, which decide treats the same as not
            // being asked about marketing.
            val marketing = if (H.isOversea() && !uid.isNullOrEmpty()) {
                (repository.getMarketingAgreementInfo(uid, token, countryCode) as? Result.Success)
                    ?.data?.marketingAgreementEntities?.firstOrNull()
            } else {
                null
            }
            // A null token becomes an empty string, so decide and both managers receive a non-null
            // String.
            mainHandler.post { decide(repository, uid, token ?: "", cache, compared, marketing, callback) }
        }
    }

    private fun decide(
        repository: UARepository,
        uid: String?,
        token: String,
        cache: UserAgreementCacheEntity,
        compared: Result<UserAgreementInfoEntity>,
        marketing: MarketingAgreementEntity?,
        callback: IUAModule.IUACallback
    ) {
        // Worked cases. With the record accepted at major 2 and the server modified at major 3:
        // accepted is true, 3 > 2, so the agreement shows with isUpdated true. With the same
        // record and the server modified at major 2 with a higher minimum: needShow is false. With
        // the record not accepted and no server answer: needShow is true.
        val accepted = cache.needShow == -1
        val info = (compared as? Result.Success)?.data
        // Without the server's answer the agreement shows unless it was accepted before. A new
        // minimum version alone counts as accepted.
        val needShow = if (info == null) !accepted else info.modified && (!accepted || info.userAgreement.major > cache.major)
        // Reached only when the record is accepted and the major did not rise. For example, a
        // record at 2.0 against server version 2.1 stores 2.1 and then skips, so the next compare
        // starts from 2.1.
        if (info != null && info.modified && !needShow) {
            cache.major = info.userAgreement.major
            cache.minimum = info.userAgreement.minimum
            save(repository, uid, cache)
        }
        // The server names a reason (new or updated agreement) when it wants the user asked.
        val askMarketing = marketing != null && marketing.reason.isNotEmpty()
        if (!needShow && !askMarketing) {
            skip(callback, "user agreement not updated")
            return
        }
        // isUpdated is true only when the user accepted before and a newer major opens the
        // agreement again. It is false for a first showing, or when only the marketing question
        // opens the screen.
        val isUpdated = accepted && needShow
        // marketing is fetched only overseas, so on the domestic branch needShow is always true.
        // The oversea UI also receives needShow, because it can open for the marketing question
        // alone.
        if (H.isOversea()) {
            // shown is set before the UI opens, so a decision reported from inside showAgreement
            // still finds it.
            shown = Shown(uid, info?.userAgreement, "Combo.OverseaProtocol")
            OverseaProtocolManager.showAgreement(uid ?: "", token, needShow, isUpdated, marketing)
        } else {
            shown = Shown(uid, info?.userAgreement, "Combo.Protocol")
            ProtocolManager.showAgreement(uid ?: "", token, isUpdated)
        }
        // onShown goes only to this caller, while the final decision goes to every registered
        // callback through answer.
        callback.onShown()
    }

    private fun skip(callback: IUAModule.IUACallback, reason: String) {
        // The callback is unregistered before onSkip, so a later answer() cannot reach it a second
        // time.
        CallbackManager.unregisterCallback(callback)
        callback.onSkip(reason)
    }

    /**
     * Every callback waiting for this agreement gets the decision, once.
     */
    private fun answer(action: (IUAModule.IUACallback) -> Unit) {
        CallbackManager.callbackInvoke(action)
        CallbackManager.clearCallback()
    }

    private fun cacheOf(repository: UARepository, uid: String?): UserAgreementCacheEntity =
        if (uid == null) repository.getExternalUserAgreementInfo() else repository.getInternalUserAgreementInfo(uid)

    private fun save(repository: UARepository, uid: String?, cache: UserAgreementCacheEntity) {
        if (uid == null) {
            repository.saveExternalUserAgreementInfo(cache)
        } else {
            repository.saveInternalUserAgreementInfo(uid, cache)
        }
    }

    /**
     * Malformed params give an empty object. Every field then takes its optString default, and the
     * device record is used.
     */
    private fun toJson(params: String): JSONObject = try {
        JSONObject(params)
    } catch (e: Exception) {
        JSONObject()
    }
}
