package com.milelix.httpconn;

/**
 * Gets a request's answer: the body with ErrorCode 0, or a message with a positive ErrorCode.
 */
public interface HttpListener {
	void onRequest(String Request, int ErrorCode);
}
