/*
 * Stand-in for the WeChat SDK's WXMediaMessage: the message a share carries (not the real SDK).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** What the message shows, e.g. a web page. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
