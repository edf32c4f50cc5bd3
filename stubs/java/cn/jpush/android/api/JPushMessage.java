// Stand-in for the push client SDK's cn.jpush.android.api.JPushMessage (the SDK is not served as an Android jar):
// the result of an alias or tag request, answered to the app's JPushMessageReceiver with the request's sequence.
// errorCode 0 is success (6005: a tag is not valid).
package cn.jpush.android.api;

import java.util.Set;

/**
 * Unlike the SDK's class, this stub has no getAlias or getCheckTag, so alias and checkTag are seen
 * only through toString.
 */
public class JPushMessage {
    private final int sequence;
    private final int errorCode;
    private final String alias;
    private final Set<String> tags;
    private final String checkTag;
    private final boolean tagCheckStateResult;

    public JPushMessage(int sequence, int errorCode, String alias, Set<String> tags, String checkTag,
                        boolean tagCheckStateResult) {
        this.sequence = sequence;
        this.errorCode = errorCode;
        this.alias = alias;
        this.tags = tags;
        this.checkTag = checkTag;
        this.tagCheckStateResult = tagCheckStateResult;
    }

    public int getSequence() {
        return sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Set<String> getTags() {
        return tags;
    }

    /** For checkTagBindState: whether the device has the tag. */
    public boolean getTagCheckStateResult() {
        return tagCheckStateResult;
    }

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", errorCode=" + errorCode + ", alias='" + alias + "', tags="
                + tags + ", checkTag='" + checkTag + "', tagCheckStateResult=" + tagCheckStateResult + "}";
    }
}
