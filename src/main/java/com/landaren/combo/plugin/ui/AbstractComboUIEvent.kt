/*
 * Base for a UI event that hands its lifecycle to a presenter of type T and its elements to an
 * IElementsManager. showUI runs the presenter's onCreate, pushes the event onto UIStack if the
 * presenter asks for tracing, then calls show. closeUI does these steps in reverse order.
 * Back-press, destroy and activity-result callbacks go to an optional registered listener.
 * updateUI passes new elements to a replaceable callback.
 */
package com.landaren.combo.plugin.ui

import android.content.Intent
import android.util.Log

abstract class AbstractComboUIEvent<T : IUILifecycle>(
    interfaceId: String,
    private val elementsManager: IElementsManager = DefaultElementsManager(interfaceId)
) : IComboUIEvent {

    @JvmField
    val interfaceId = interfaceId

    fun getInterfaceId(): String = interfaceId

    abstract fun show()
    abstract fun close()

    abstract fun getLifecyclePresenter(): T

    internal var activityLikeListener: IActivityLikeListener? = null

    /**
     * Defaults to a no-op so that updateUI does nothing before registerUpdateListener is called.
     */
    private var updateElementListener: ((List<ComboElement>) -> Unit) = { _ -> }

    fun registerActivityLikeListener(listener: IActivityLikeListener) {
        this.activityLikeListener = listener
    }

    /**
     * UI事件更新文案时的回调
     */
    fun registerUpdateListener(updateElementListener: ((List<ComboElement>) -> Unit)) {
        this.updateElementListener = updateElementListener
    }

    /** ui事件维护的元素管理者
     */
    fun elementsManager(): IElementsManager = elementsManager

    protected fun findElementById(elementId: String): ComboElement {
        return elementsManager.getElement(elementId)
    }

    override fun elements(): List<ComboElement> {
        return elementsManager.elements()
    }

    override fun showUI() {
        getLifecyclePresenter().onCreate()
        // needTraceUIStack is asked again on each call. The presenter must give the same answer
        // here and in closeUI, or the push and the remove get out of step.
        if (this.getLifecyclePresenter().needTraceUIStack()) {
            Log.i("UIStack log", "push $interfaceId")
            UIStack.push(this)
        }
        show()
    }

    override fun closeUI() {
        if (this.getLifecyclePresenter().needTraceUIStack()) {
            Log.i("UIStack log", "remove $interfaceId")
            UIStack.remove(this)
        }
        getLifecyclePresenter().onDestroy()
        close()
    }

    override fun onBackPressed() {
        activityLikeListener?.onBackPressed()
    }

    override fun onDestroyed() {
        activityLikeListener?.onDestroyed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityLikeListener?.onActivityResult(requestCode, resultCode, data)
    }

    override fun eventId(): String {
        return interfaceId
    }

    override fun updateUI(elements: List<ComboElement>) {
        updateElementListener.invoke(elements)
    }
}
