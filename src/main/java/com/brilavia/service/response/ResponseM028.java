package com.brilavia.service.response;

/**
 * 退货(M028, 加密刷卡器)的应答: the refund's transaction id, time, authorisation code and
 * card.
 */
public class ResponseM028 extends ResponseM013 {
}
