/*
 * Mixed post share whose text is capped at 10000 characters.
 */
package com.landaren.sora.share.core

class MixPostBean(pkgName: String) : PostBean(pkgName, ShareType.MIX, 10000) {


    /**
     * Blank links, and any link beyond the second, are silently dropped.
     */
    fun addLink(link: String, linkDesc: String) {
        if (link.isBlank()) {
            return
        }
        if (content.linkBean.size >= 2) {
            return
        }
        content.linkBean.add(
            LinkBean(link, linkDesc)
        )
    }
}
