package com.brilavia.service.response;

/**
 * 冲正(M022)的应答: the reversal's transaction id, time, authorisation code and card.
 */
public class ResponseM022 extends ResponseM013 {
}
