// Stand-in for the LeanCloud IM SDK (a chat service that can't be had here); ChatFragment only compiles against it.
package com.avos.avoscloud.im.v2;

public class AVIMException extends Exception {
}
