/*
 * Turns an event into one upload: the event's JSON goes to the event's URL as the only item of an
 * array.
 */
package com.landaren.astrolabe.core.event

import com.landaren.astrolabe.network.RequestManager
import org.json.JSONArray

/**
 * Shared by the plugins: uploads each event they build to its service's URL.
 */
class ReportEventDispatch {

    internal fun dispatch(event: BaseEvent) {
        // An event without a callback still uploads, but its outcome is dropped.
        RequestManager.getInstance().buildInternalCall(
            event.url,
            JSONArray().put(event.getEvent()),
            event.baseCallback ?: BaseCallback({ }, { _, _ -> })
        )
    }
}
