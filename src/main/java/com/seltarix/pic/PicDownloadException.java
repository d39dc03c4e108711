/*
 * Thrown by PicLoader.downloadOnce on a socket timeout, so downloadWithRetry tries again.
 */
package com.seltarix.pic;

public class PicDownloadException extends Exception {
}
