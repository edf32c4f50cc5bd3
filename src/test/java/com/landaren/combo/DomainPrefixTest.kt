/*
 * Checks that info_set_domain_prefix takes effect before all_set_env and is ignored after it: the
 * later "late" leaves "pre" in place.
 */
package com.landaren.combo

import com.torvinor.support.base.info.SDKInfo
import org.junit.Assert.assertEquals
import org.junit.Test

/** Its own class (a fresh process): the prefix rule depends on the env not being set yet. */
class DomainPrefixTest : UnityHostTest() {

    @Test
    fun domainPrefixHoldsOnlyUntilTheEnvIsSet() {
        invoke("info_set_domain_prefix", "pre")
        assertEquals("pre", SDKInfo.domainPrefix())
        invoke("all_set_env", "0")
        invoke("info_set_domain_prefix", "late")
        assertEquals("pre", SDKInfo.domainPrefix())
    }
}
