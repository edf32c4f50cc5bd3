/*
 * Holds shared string keys, each value being its own constant name in lowercase.
 */
package com.torvinor.support.constants

object Keys {
    val COMBO_CLIENT_CONFIG = "combo_client_config"
    val ENABLE_BIND_GOOGLE_SDK_ORDER = "enable_bind_google_sdk_order"
    val VALS = "vals"
    val REPORT_BLACK_LIST = "report_black_list"
}
