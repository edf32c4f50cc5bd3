package com.landaren.combo.module.apm

import com.landaren.combo.UnityHostTest
import org.json.JSONArray
import org.json.JSONObject

/** The events the log-upload host received, each with the path it came to. */
fun UnityHostTest.apmEvents(name: String): List<Pair<String, JSONObject>> =
    served("apm/upload").flatMap { request ->
        JSONArray(request.body).let { events -> (0 until events.length()).map { request.path to events.getJSONObject(it) } }
    }.filter { it.second.getString("eventName") == name }
