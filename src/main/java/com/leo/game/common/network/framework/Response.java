/*
 * Callback types a Request uses to report either raw response bytes or an error message.
 */
package com.leo.game.common.network.framework;

public class Response {

    public interface ResponseListener {
        public void onResponse(byte[] response, boolean modifyflag);
    }

    public interface ErrorListener {
        public void onErrorResponse(String httpError);
    }
}
