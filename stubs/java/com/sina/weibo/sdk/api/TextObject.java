// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.TextObject (the Weibo SDK is served only as an AAR): a
// message's text.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
