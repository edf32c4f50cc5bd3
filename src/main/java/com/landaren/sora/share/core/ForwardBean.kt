/*
 * Forward share with app, post and instant ids; text capped at 140.
 */
package com.landaren.sora.share.core

class ForwardBean(pkgName: String) : MysShareBean(pkgName, ShareType.FORWARD, 140) {
    var appId = ""
    var postId = ""
    var instantId = ""
}
