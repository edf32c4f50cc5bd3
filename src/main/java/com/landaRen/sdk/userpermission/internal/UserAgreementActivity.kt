/*
 * Shows a full-screen, transparent dialog-style screen that asks the user to accept or refuse an
 * agreement and reports the choice to UserAgreementHandler.instance. onCreate registers itself as
 * the handler's showActivity, builds a UserAgreementLayout from intent extras and wires its
 * actions: two open WebActivity with agreement_type 1 or 2, refusal passes through a
 * ConfirmDialog, and acceptance finishes at once. isNormalFinish records that a choice was
 * reported, so onDestroy reports a refusal to the callback only when the screen closed some other
 * way.
 */
package com.landaRen.sdk.userpermission.internal

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.landaRen.sdk.userpermission.internal.view.ConfirmDialog
import com.landaRen.sdk.userpermission.internal.view.UserAgreementLayout
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StatusBarUtils
import com.landaRen.support.utils.Tools

class UserAgreementActivity : Activity() {

    /**
     * Set to true just before finish() on accept or confirmed refusal; if still false in
     * onDestroy, the closing is reported as a refusal.
     */
    var isNormalFinish = false
    var mLayout: UserAgreementLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered first so the handler can reach this screen while it is shown; onDestroy sets
        // it back to null.
        UserAgreementHandler.instance.showActivity = this
        // The theme is set before super.onCreate so that the dialog theme applies to the window
        // being created.
        setTheme(android.R.style.Theme_DeviceDefault_Dialog_MinWidth)
        super.onCreate(savedInstanceState)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // requestWindowFeature must run before setContentView, which comes later, or Android
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setBackgroundDrawableResource(android.R.color.transparent)
        this.window.setWindowAnimations(android.R.style.Animation_Dialog)
        this.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        this.window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight(this))
        // Returning true consumes every touch on the window background, so touching outside the
        // content only hides the keyboard.
        this.window.decorView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                Tools.hideKeyboard(this@UserAgreementActivity)
                return true
            }
        })
        StatusBarUtils.setTransparent(this)
        // Defaults to true when the extra is absent; it is passed to the handler's onAccept or
        // onRefuse.
        val isOnLaunch = intent.getBooleanExtra(IS_ON_LAUNCH, true)
        val typeKey = intent.getStringExtra("type")

        mLayout = UserAgreementLayout(
            this,
            typeKey,
            intent.getBooleanExtra(UPDATE_MAJOR_KEY, false)
        )

        setContentView(mLayout)
        mLayout!!.setActionListener(object : UserAgreementLayout.ActionListener {
            override fun toUserAgreement() {
                val intent = Intent(this@UserAgreementActivity, WebActivity::class.java)
                intent.putExtra("agreement_type", 1)
                startActivity(intent)
            }

            override fun toPrivateAgreement() {
                val intent = Intent(this@UserAgreementActivity, WebActivity::class.java)
                intent.putExtra("agreement_type", 2)
                startActivity(intent)
            }

            override fun onRefuse() {
                // Declared before it is assigned so that onRightClick can dismiss the dialog it
                // belongs to.
                var dialog: ConfirmDialog? = null
                // Without a "type" extra the dialog uses the default images.
                dialog = ConfirmDialog(this@UserAgreementActivity, typeKey ?: "", object : ConfirmDialog.OnClickListener {
                    override fun onLeftClick() {
                        UserAgreementHandler.instance.callback?.onRefuse()
                        UserAgreementHandler.instance.onRefuse(isOnLaunch)
                        // Set before finish() so that onDestroy does not send the callback a
                        // second onRefuse.
                        this@UserAgreementActivity.isNormalFinish = true
                        finish()
                    }

                    override fun onRightClick() {
                        dialog?.dismiss()
                    }

                })
                // Touching outside does not close the dialog, so the user must press one of its
                // two buttons.
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }

            override fun onAccept() {
                UserAgreementHandler.instance.onAccept(isOnLaunch)
                UserAgreementHandler.instance.callback?.onAccept()
                this@UserAgreementActivity.isNormalFinish = true
                finish()
            }
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // 当用户不选择同意时不允许点击返回操作；
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The immersive-sticky flags need API 19. They are applied again each time the window
        // regains focus, for example after the confirm dialog closes.
        if (hasFocus && Build.VERSION.SDK_INT >= 19) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        UserAgreementHandler.instance.showActivity = null
        // For example, if the system destroys the screen before the user chooses, the callback
        // gets onRefuse, but the handler's own onRefuse is not called.
        if (!isNormalFinish) {
            UserAgreementHandler.instance.callback?.onRefuse()
        }
    }

    companion object {
        const val PRIVACY_KEY = "privacy"
        const val USER_AGREEMENT_KEY = "user_agreement"
        const val IS_ON_LAUNCH = "is_on_launch"
        const val UPDATE_MAJOR_KEY = "update_major"
        const val IS_UA_FIRST = "is_ua_first"
        const val ONLY_ACCEPT_KEY = "only_accept"
    }
}
