package com.torvinor.module.platform

import com.landaren.combo.plugin.ui.BaseInterfacePresenterWithOutSub

/**
 * Lifecycle of the SDK's common screens ("Common.Confirm", "Common.Alert"): nothing to set up or
 * clear, and the screen is kept on the UI stack so the back key reaches it.
 */
class CommonPresenter(interfaceId: String) : BaseInterfacePresenterWithOutSub(interfaceId)
