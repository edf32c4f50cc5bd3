/*
 * Base share payload: a target package name, a share type and a per-type text limit, plus a
 * content holder for text, image strings and links. Callers create a subclass through the
 * companion factories and fill the content through the setters. Before local images are handed to
 * the target app, they call processImageByFileProvider, which rewrites file URIs into provider
 * URLs. Image adds stop silently at three entries.
 */
package com.landaren.sora.share.core

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * 米游社顶级抽象分享数据类
 *
 * See [PostBean], [CommentBean], [InstantBean], [ForwardBean]
 */
open class MysShareBean(val packageName: String, val shareType: ShareType, private val textLimit: Int) {
    /**
     * 分享弹窗中显示的名字
     */
    var disPlayName = packageName
    /**
     * 分享内容
     */
    var content: ContentBean = ContentBean()


    /**
     * 设置文本内容
     */
    fun setText(text: String) {
        // Only over-long text is trimmed. Shorter text is stored untrimmed: with a limit of 5, "
        // abcdefg " becomes "abcde", while " ab " stays as is.
        if (text.trim().length > textLimit) {
            content.text = text.trim().substring(0, textLimit)
        } else {
            content.text = text
        }
    }

    /**
     * 添加一个网络图片
     */
    fun addRemoteImage(url: String) {
        if (content.img.size >= 3) {
            return
        }
        content.img.add(url)
    }

    /**
     * 本地图片通过FileProvider生成一个uri授权给目标APP
     * 这里仅仅是生成uri
     */
    fun processImageByFileProvider(context: Context) {
        // Builds a new list, so order is kept. A file URI whose provider URL comes back null is
        // dropped, and all other strings pass through unchanged.
        val imageList = mutableListOf<String>()
        content.img.forEach {
            when {
                it.startsWith("http:") || it.startsWith("https:") -> {
                    imageList.add(it)
                }
                it.startsWith("file:") -> {
                    val path = Uri.parse(it).path
                    if (path != null) {
                        val url =
                            Utils.getFileUrl(
                                context,
                                File(path),
                                listOf("com.landaren.hyperion", "com.landaren.hyperiondev")
                            )
                        if (url != null) {
                            imageList.add(url)
                        }
                    }
                }
                else -> {
                    imageList.add(it)
                }
            }
        }
        content.img = imageList
    }

    /**
     * 添加一个本地图片
     */
    fun addLocalImage(context: Context, filepath: String) {
        if (content.img.size >= 3) {
            return
        }
        // Stored as a file URI string so that processImageByFileProvider recognises it by its
        // file: prefix.
        content.img.add(Uri.fromFile(File(filepath)).toString())
    }

    class ContentBean {

        var text = ""
        var img = mutableListOf<String>()
        var linkBean = mutableListOf<LinkBean>()
    }

    /**
     * The URL is cut to 1000 characters. The display text falls back to the full, uncut link when
     * the description is blank; otherwise it is the description cut to 15 characters.
     */
    class LinkBean(link: String, desc: String) {
        val linkUrl =
            if (link.length > 1000) {
                link.substring(0, 1000)
            } else {
                link
            }
        // 默认使用url链接 如果有描述就使用描述
        val linkContent = if (desc.isBlank()) {
            link
        } else if (desc.length > 15) {
            desc.substring(0, 15)
        } else {
            desc
        }
    }

    /**
     * 分享类型
     */
    enum class ShareType {
        /**
         * 带标题或者图片的文章分享
         */
        MIX,
        /**
         * 图帖分享
         */
        PIC,
        /**
         * 评论快捷分享
         */
        COMMENT,
        /**
         * 动态分享
         */
        INSTANT,
        /**
         * 转发分享
         */
        FORWARD;
    }

    companion object {
        /**
         * 实例化一个文章分享
         * @param pkgName 指定分享平台
         */
        fun post(pkgName: String) = MixPostBean(pkgName)

        /**
         * 实例化一个图帖分享
         * @param pkgName 指定分享平台
         */
        fun imgPost(pkgName: String) = ImagePostBean(pkgName)

        /**
         * 实例化一个评论分享
         * @param pkgName 指定分享平台
         * @param postId 帖子id
         */
        fun comment(pkgName: String, postId: String) = CommentBean(pkgName, postId)

        /**
         * 实例化一个动态分享
         * @param pkgName 指定分享平台
         */
        fun instant(pkgName: String) = InstantBean(pkgName)

        /**
         * 实例化一个转发分享
         * @param pkgName 指定分享平台
         */
        fun forward(pkgName: String) = ForwardBean(pkgName)
    }
}
