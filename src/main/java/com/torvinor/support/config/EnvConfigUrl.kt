/*
 * Immutable holder for three nullable URL strings, compared by value.
 */
package com.torvinor.support.config

data class EnvConfigUrl(val checkPopImages: String?, val checkPopNotice: String?, val consumePopImage: String?)
