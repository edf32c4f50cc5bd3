/*
 * Keeps one UI's elements in a concurrent map keyed by id. Only ids that start with the interface
 * id are accepted, and the given objects are stored as they are.
 */
package com.landaren.combo.plugin.ui

import java.util.concurrent.ConcurrentHashMap

open class DefaultElementsManager(
        val interfaceId: String
) :
        IElementsManager {
    private val elements: MutableMap<String, ComboElement> = ConcurrentHashMap<String, ComboElement>()

    override fun registerElement(element: ComboElement) {
        if (!element.id.startsWith(interfaceId)) {
            throw RuntimeException("the added element[${element.id}] does not belong to UI[$interfaceId]")
        }
        // A repeated id replaces the earlier element.
        elements[element.id] = element

    }

    override fun getElement(elementId: String): ComboElement {
        // An unknown id throws, naming both the id and the UI.
        return elements[elementId] ?: throw RuntimeException("cannot get element :$elementId in interface:$interfaceId")
    }

    override fun elements(): List<ComboElement> {
        return elements.values.toList()
    }
}
