/*
 * Reads JSON assets into flat string maps. getConfigMapJson goes through jsonStrToMap and turns
 * its null into an IOException, so callers such as BaseInfo handle a single exception type.
 * getSortMap returns a TreeMap ordered by the keys' natural order, so its keys must be Comparable
 * or the first put throws ClassCastException.
 */
package com.torvinor.support.base

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.TreeMap

object Tools {

    /**
     * The JSON object in the asset fileName as key to text (values as their JSON text). A missing
     * or malformed file throws IOException.
     */
    @Throws(IOException::class)
    fun getConfigMapJson(context: Context, fileName: String): Map<String, String> {
        val json = context.assets.open(fileName).bufferedReader().use { it.readText() }
        return jsonStrToMap(json) ?: throw IOException("$fileName is not a JSON object")
    }

    /**
     * A map whose keys (of keyClass) stay sorted, as request signatures need.
     */
    @Suppress("UNUSED_PARAMETER")
    fun <K> getSortMap(keyClass: Class<K>): MutableMap<K, Any> = TreeMap()

    /**
     * A JSON object as key to text; null for null or malformed input.
     */
    fun jsonStrToMap(json: String?): Map<String, String>? {
        if (json == null) {
            return null
        }
        return try {
            val obj = JSONObject(json)
            // Values are flattened to text: 5 becomes "5", a nested object becomes its JSON, and
            // JSON null becomes "null".
            obj.keys().asSequence().associateWith { obj.get(it).toString() }
        } catch (e: JSONException) {
            null
        }
    }
}
