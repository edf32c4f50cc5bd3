/*
 * Runs an API call on the IO dispatcher and turns its outcome into a Result.
 */
package com.landaRen.support.http

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object APIUtils {
    suspend fun <T> wrap(call: suspend CoroutineScope.() -> BaseResponse<T>): Result<T?> {
        return withContext(Dispatchers.IO) {
            val response = try {
                // If the call itself throws, Error is returned at once.
                call()
            } catch (e: Throwable) {
                return@withContext Result.Error(e)
            }
            try {
                // A response that is not successful becomes Error(APIException) with its retCode
                // and toast. A successful response may still carry null data.
                if (response.isSuccess()) {
                    Result.Success(response.data)
                } else {
                    Result.Error(APIException(response.retCode, response.toast))
                }
            } catch (e: Throwable) {
                Result.Error(e)
            }
        }
    }
}
