// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WXMediaMessage (ShareSDK is served only as an AAR): a message
// WeChat passes to the app, with its media object and the mini-program's extra message.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public String wxminiprogram_ext_msg;
    public IMediaObject mediaObject;

    /** A message's media (e.g. WXAppExtendObject). */
    public interface IMediaObject {
    }
}
