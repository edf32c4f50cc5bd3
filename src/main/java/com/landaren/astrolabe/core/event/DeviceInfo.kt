/*
 * Builds the device part of a report as a fresh map on each call, so changing values such as the
 * network and free space are current for that event.
 */
package com.landaren.astrolabe.core.event

import com.landaren.astrolabe.utils.Device

/**
 * The device facts BaseEvent puts under the DeviceInfo key, read when the event is built.
 */
internal class DeviceInfo {

    fun getDeviceInfo(): Map<String, Any?> {
        // DeviceModel joins three build names with spaces; for example, manufacturer "m", brand
        // "b" and product "p" give "m b p".
        return mapOf(
            "DeviceId" to Device.deviceId,
            "DeviceModel" to "${Device.deviceManufacturer} ${Device.deviceBrand} ${Device.deviceProduct}",
            "DeviceName" to Device.deviceName,
            "SystemVersion" to Device.osVersion,
            "ApiLevel" to Device.apiLevel,
            "Rom" to Device.romName,
            "NetWork" to Device.networkType,
            "FreeDiskSize" to Device.App.freeDiskSize,
            "FreeMemory" to Device.App.freeMemorySize
        )
    }
}
