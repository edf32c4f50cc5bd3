/*
 * Checks how InvokePath splits a call name into module and method, and that registered invoke and
 * callback interceptors each see a call and its answer.
 */
package com.landaren.combo

import com.landaren.combo.base.InvokePath
import com.landaren.combo.framework.ComboInternal
import org.junit.Assert.assertEquals
import org.junit.Test

/** How a call name splits into module and method, and how interceptors see it. */
class InvokeRoutingTest : UnityHostTest() {

    @Test
    fun theLongestRegisteredKeyWins() {
        // user_agreement is chosen over the shorter split at the first underscore, and null params
        // become "". An unregistered prefix such as nomodule splits at the first underscore. A
        // name with no underscore is all module and has an empty method.
        val ua = InvokePath.fromPath("user_agreement_show_user_agreement", null, 2)
        assertEquals("user_agreement", ua.moduleName)
        assertEquals("show_user_agreement", ua.methodName)
        assertEquals("", ua.params)
        assertEquals("apm-gamelog", InvokePath.fromPath("apm-gamelog_x", "").moduleName)
        val unknown = InvokePath.fromPath("nomodule_do_it", "{}")
        assertEquals("nomodule", unknown.moduleName)
        assertEquals("do_it", unknown.methodName)
        assertEquals("solo", InvokePath.fromPath("solo", "").moduleName)
        assertEquals("", InvokePath.fromPath("solo", "").methodName)
    }

    @Test
    fun interceptorsSeeCallsAndAnswers() {
        val calls = ArrayList<String>()
        val answers = ArrayList<Int>()
        // Each interceptor records what it sees and then calls process with the same values, which
        // is why the -10 answer still reaches Unity on index 7.
        ComboInternal.registerInvokeInterceptor { calls.add(it.invokePath.path()); it.process(it.invokePath) }
        ComboInternal.registerCallbackInterceptor {
            answers.add(it.returnCode)
            it.process(it.invokeIndex, it.invokeName, it.returnCode, it.returnMessage, it.data)
        }
        invoke("all_no_such", "", 7)
        assertEquals(listOf("all_no_such"), calls)
        assertEquals(listOf(-10), answers)
        assertEquals(-10, answer(7)!!.getInt("ret"))
    }
}
