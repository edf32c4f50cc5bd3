/*
 * Keeps a concurrent map of UI events keyed by interface id and sends show, close and toast
 * requests to the matching entry. registerInterfaceImpl replaces an entry but first copies the old
 * entry's elements and activityLikeListener onto the new one. registerDefaultInterfaceImpl keeps
 * an existing BridgeProxyUIEvent and only passes it the default's listener. getInterfaceEvent
 * throws for an unknown id, while the show and close methods do nothing in that case.
 */
package com.landaren.combo.plugin.ui

import java.util.concurrent.ConcurrentHashMap

object ReplaceableUIManager {

  private val uiCallbacks =
    ConcurrentHashMap<String, AbstractComboUIEvent<out IUILifecycle>>()

  /**
   * Set to true by registerInterfaceImpl; nothing in this object resets it.
   */
  var hasRegisterPluginUi = false

  fun showUserInterface(interfaceId: String) {
    uiCallbacks[interfaceId]?.showUI()
  }

  fun closeUserInterface(interfaceId: String) {
    uiCallbacks[interfaceId]?.closeUI()
  }

  fun showToast(message: String) {
    // The message is registered as the Toast NOTICE element before showUI, so the shown screen can
    // read it. getInterfaceEvent throws RuntimeException if "Common.Toast" was never registered.
    getInterfaceEvent(ElementId.Common.Toast.name).elementsManager()
      .registerElement(ComboElementFactory.baseElement(
        ElementId.Common.Toast.NOTICE,
        { _, _ -> }, message, true, ""))
    uiCallbacks[ElementId.Common.Toast.name]?.showUI()
  }

  fun showToastWithLoading(message: String) {
    // Same pattern as showToast, but it targets "Common.LoadingToast", which closeToastWithLoading
    // later closes.
    getInterfaceEvent(ElementId.Common.LoadingToast.name).elementsManager()
      .registerElement(ComboElementFactory.baseElement(
        ElementId.Common.LoadingToast.NOTICE,
        { _, _ -> }, message, true, ""))
    uiCallbacks[ElementId.Common.LoadingToast.name]?.showUI()
  }

  fun closeToastWithLoading() {
    uiCallbacks[ElementId.Common.LoadingToast.name]?.closeUI()
  }

  fun registerInterfaceImpl(userInterface: AbstractComboUIEvent<in IUILifecycle>) {
    hasRegisterPluginUi = true
    val interfaceId = userInterface.interfaceId
    val originalInterface = uiCallbacks[interfaceId]
    // Re-registers every element of the replaced entry on the new implementation, so elements
    // registered before the swap survive it.
    originalInterface?.elementsManager()?.elements()?.forEach {
      userInterface.elementsManager().registerElement(it)
    }
    // If there was no previous entry, this sets the listener to null.
    userInterface.activityLikeListener = originalInterface?.activityLikeListener
    uiCallbacks[interfaceId] = userInterface
  }

  /**
   * 设置默认行为
   */
  fun <T : IUILifecycle> registerDefaultInterfaceImpl(defaultEvent: AbstractComboUIEvent<T>): IElementsManager {
    val interfaceId: String = defaultEvent.interfaceId
    // If no event exists yet, the default is stored. A BridgeProxyUIEvent is kept. Any other
    // existing event is overwritten, and its elements are not carried over.
    return when (val event = uiCallbacks[interfaceId]) {
      null -> {
        uiCallbacks[interfaceId] = defaultEvent
        defaultEvent.elementsManager()
      }
      // 当前有 BridgeProxy
      is BridgeProxyUIEvent -> {
        // The proxy stays registered and receives the default's listener. The returned manager is
        // the proxy's, so callers add their elements to it.
        event.activityLikeListener = defaultEvent.activityLikeListener
        event.elementsManager()
      }
      else -> {
        uiCallbacks[interfaceId] = defaultEvent
        defaultEvent.elementsManager()
      }
    }
  }

  fun getInterfaceEvent(interfaceId: String): AbstractComboUIEvent<out IUILifecycle> {
    return uiCallbacks[interfaceId]
      ?: throw RuntimeException("cannot found registered ui event named: $interfaceId")
  }

}
