package com.brilavia.service.response;

/**
 * 冲正(M024)的应答: the reversal's transaction id, time, authorisation code and card, and the
 * order's product name and order id.
 */
public class ResponseM024 extends ResponseM014 {
}
