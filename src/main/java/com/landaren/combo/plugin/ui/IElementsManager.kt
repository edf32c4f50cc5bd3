/*
 * Element registry contract: add a ComboElement, fetch one by its id, or list them all.
 */
package com.landaren.combo.plugin.ui

/**
 * Holds the elements (texts, visibility, actions) of one UI, keyed by element id.
 */
interface IElementsManager {
    fun registerElement(element: ComboElement)

    /**
     * Throws if no element has that id.
     */
    fun getElement(elementId: String): ComboElement

    /**
     * Returns every registered element as a List.
     */
    fun elements(): List<ComboElement>
}
