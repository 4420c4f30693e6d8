/*
 * Contract for community actions; its one call opens topic publishing.
 */
package com.sohu.kuaizhan.wrapper.community.cordova;

public interface CommunityInterface {
    void goPublish();
}
