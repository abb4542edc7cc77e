package com.brilavia.service.response;

/**
 * 冲正(M023)的应答: the reversal's transaction id, time, authorisation code and card.
 */
public class ResponseM023 extends ResponseM013 {
}
