/*
 * Comment share holding a post id; text capped at 1000 characters.
 */
package com.landaren.sora.share.core

class CommentBean(pkgName: String, val postId: String) :
    MysShareBean(pkgName, ShareType.COMMENT, 1000)
