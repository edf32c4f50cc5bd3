// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.MultiImageObject (the Weibo SDK is served only as an AAR): a
// message's pictures, as content URIs Weibo may read.
package com.sina.weibo.sdk.api;

import android.net.Uri;

import java.util.ArrayList;

public class MultiImageObject {
    public ArrayList<Uri> imageList;
}
