/*
 * Declares no fields, and its clear() only delegates to the inherited baseClear().
 */
package com.brilavia.service.response;

public class ResponseM025 extends BaseResponse{

	public void clear() {
		baseClear();
	}
}
