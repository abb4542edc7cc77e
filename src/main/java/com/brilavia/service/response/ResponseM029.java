package com.brilavia.service.response;

/**
 * 撤销(M029, 加密刷卡器)的应答: the void's transaction id, time, authorisation code and card, and
 * the voided order's product name and order id.
 */
public class ResponseM029 extends ResponseM014 {
}
