/*
 * Photo attached to a topic, created from its local URI.
 */
package com.sohu.kuaizhan.wrapper.community.model;

public class TopicPhoto {
    public String remoteUrl;
    public String localUri;
    public TopicPhoto(String localUri) {
        this.localUri = localUri;
    }
}
