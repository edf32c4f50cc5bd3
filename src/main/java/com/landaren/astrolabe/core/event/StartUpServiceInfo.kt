/*
 * Says where an event is sent and how it is labelled. ServiceInfo carries the ids and names it is
 * given, and StartUpServiceInfo fixes them to the SDK application and the startup event.
 */
package com.landaren.astrolabe.core.event

/**
 * Where an event goes and how it is labelled: every event is posted to the upload path of the
 * log-upload host that IServiceInfo.switchEnv picks.
 */
internal open class ServiceInfo(
    private val applicationId: Int,
    private val applicationName: String,
    private val eventId: Int,
    private val eventName: String
) : IServiceInfo {
    override fun getApplicationId() = applicationId
    override fun getApplicationName() = applicationName
    override fun getEventId() = eventId
    override fun getEventName() = eventName
    /**
     * The URL is built on every call, so an environment switch applies to every event created
     * after it.
     */
    override fun getUrl() = IServiceInfo.switchEnv() + UPLOAD_PATH

    companion object {
        const val UPLOAD_PATH = "apm/upload"
    }
}

/**
 * Needs no arguments: all four values come from IServiceInfo constants.
 */
internal class StartUpServiceInfo : ServiceInfo(
    IServiceInfo.SDK_APPLICATION_ID,
    IServiceInfo.SDK_APPLICATION_NAME,
    IServiceInfo.STARTUP_EVENT_ID,
    IServiceInfo.STARTUP_EVENT_NAME
)
