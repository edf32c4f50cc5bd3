/*
 * Each Invocation is one step of an interceptor chain: it carries the path, the shared interceptor
 * list and this step's position in that list.
 */
package com.landaren.combo.base

/**
 * 对响应链上对象的封装
 */
class Invocation internal constructor(
    val invokePath: InvokePath,
    private val interceptors: List<IInvokeInterceptor>,
    private val index: Int
) {

    /**
     * Hands the new path to the next interceptor; at the last step (index + 1 == size) the chain
     * simply stops.
     */
    fun process(newInvokePath: InvokePath) {
        if (index + 1 < interceptors.size) {
            interceptors[index + 1].intercept(
                Invocation(
                    newInvokePath,
                    interceptors,
                    index + 1
                )
            )
        }
    }

    /**
     * Copies the current path, replacing only the fields given as non-null arguments.
     */
    fun newInvokePath(
        moduleName: String? = null,
        methodName: String? = null,
        params: String? = null,
        index: Int? = null
    ): InvokePath = InvokePath(
        moduleName ?: invokePath.moduleName,
        methodName ?: invokePath.methodName,
        params ?: invokePath.params,
        index ?: invokePath.index
    )
}
