// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.BaseMediaObject (the Weibo SDK is served only as an AAR): the
// fields every piece of a Weibo message has.
package com.sina.weibo.sdk.api;

import java.io.Serializable;

public class BaseMediaObject implements Serializable {
    public String actionUrl;
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;
}
