/*
 * Adds no fields or methods; all behaviour comes from BaseResponse.
 */
package com.brilavia.service.response;

public class ResponseM017 extends BaseResponse{

}
