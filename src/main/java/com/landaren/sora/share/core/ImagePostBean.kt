/*
 * Image post share; inherits title and topic rules, text capped at 500.
 */
package com.landaren.sora.share.core

class ImagePostBean(pkgName: String) : PostBean(pkgName, ShareType.PIC, 500)
