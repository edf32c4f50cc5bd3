/*
 * Process-wide singleton that forwards results to SDKConfig and maps invoke names to method names.
 */
package com.torvinor.framework.base

/**
 * The old module framework's helper: results for the game callback, and the name of the channel
 * adapter function that serves an invoke name.
 */
class FrameworkHandler private constructor() {

    companion object {
        /**
         * JvmField makes this a static field for Java callers, beside getInstance.
         */
        @JvmField
        val instance: FrameworkHandler = FrameworkHandler()

        @JvmStatic
        fun getInstance(): FrameworkHandler = instance
    }

    /**
     * Sends result to the game callback under the full invoke name (see SDKConfig.callback).
     */
    fun callback(funcName: String, result: String) {
        SDKConfig.instance.callback(funcName, result)
    }

    /**
     * The method part of an invoke name in lower camel case: "login_realName" -> "realName",
     * "login_set_language" -> "setLanguage"; null when the name has no module part.
     */
    fun getFuncName(invokeName: String): String? {
        // No underscore, or nothing after the first one as in "login_", gives an empty string and
        // so null.
        val method = invokeName.substringAfter('_', "")
        if (method.isEmpty()) return null
        // Empty pieces from doubled or trailing underscores are dropped: "login_a__b_" gives "aB".
        return method.split('_').filter { it.isNotEmpty() }.mapIndexed { i, part ->
            if (i == 0) part else part.replaceFirstChar { it.uppercaseChar() }
        }.joinToString("")
    }
}
