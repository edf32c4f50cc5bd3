/*
 * Wraps one Gson, built once with HTML escaping off, behind static calls for Java: objects to JSON
 * text, and text to a bean, a list or a map.
 */
package com.landaRen.support.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser

/**
 * JSON through one shared Gson. HTML escaping is off, so characters like < and = stay literal.
 */
object GsonUtils {

    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

    @JvmStatic
    fun toString(obj: Any?): String = gson.toJson(obj)

    /**
     * Null, empty or "null" input gives null, although the declared type is not nullable;
     * malformed input throws JsonSyntaxException.
     */
    @JvmStatic
    fun <T> toBean(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)

    /**
     * A JSON array as a list of clazz; null or blank input gives an empty list.
     */
    @JvmStatic
    fun <T> toList(json: String?, clazz: Class<T>): MutableList<T> {
        val list = ArrayList<T>()
        if (json.isNullOrBlank()) {
            return list
        }
        // Input that is not a JSON array throws IllegalStateException; each element is decoded on
        // its own, so a null element adds null, e.g. "[1,null]" as Integer gives [1, null].
        for (element in JsonParser.parseString(json).asJsonArray) {
            list.add(gson.fromJson(element, clazz))
        }
        return list
    }

    /**
     * A JSON object as a map; numbers become Double, objects maps and arrays lists. Null or empty
     * input gives null.
     */
    @JvmStatic
    fun toMaps(json: String?): Map<String, Any?>? {
        if (json.isNullOrEmpty()) {
            return null
        }
        @Suppress("UNCHECKED_CAST")
        return gson.fromJson(json, Map::class.java) as Map<String, Any?>?
    }

    /**
     * The same map with values taken as T, e.g. toMaps<String>(json) for a map of texts; null or
     * empty input gives an empty map.
     */
    @JvmStatic
    @JvmName("toTypedMaps")
    fun <T> toMaps(json: String?): Map<String, T> {
        @Suppress("UNCHECKED_CAST")
        return (toMaps(json) ?: emptyMap()) as Map<String, T>
    }
}
