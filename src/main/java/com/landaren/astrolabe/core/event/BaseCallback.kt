package com.landaren.astrolabe.core.event

/**
 * The outcome of one upload: the answer's body, or the HTTP status (null when no answer came)
 * and a message.
 */
class BaseCallback(
    val onSuccess: (String) -> Unit,
    val onFail: (Int?, String?) -> Unit
)
