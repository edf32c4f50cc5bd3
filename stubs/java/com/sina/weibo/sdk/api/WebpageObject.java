// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.WebpageObject (the Weibo SDK is served only as an AAR): a web
// page (actionUrl, title, description, thumbnail) in a message, with the text shown when it has none.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
