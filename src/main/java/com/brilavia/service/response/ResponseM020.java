package com.brilavia.service.response;

/**
 * 用户操作签购单后的反馈信息
 *
 */
public class ResponseM020 extends BaseResponse{
}
