/*
 * Thrown when a request gets an HTTP status outside 2xx; the message holds the code and the URL.
 */
package org.elnetra.utils.net;

/**
 * 服务端没有给出成功的 HTTP 应答
 */
public class GetHttpClientException extends Exception {

    public GetHttpClientException(String message) {
        super(message);
    }
}
