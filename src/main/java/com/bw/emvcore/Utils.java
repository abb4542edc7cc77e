/*
 * Shared static PIN-entry state: block, status, key index and PAN.
 */
package com.bw.emvcore;

class Utils {
	final static int Op_HolderVerify = 0x01;

	static byte[] pinblk = new byte[10],
			pinstatus= new byte[2]; 			/*[0] - result, [1] - attemps*/
	
	static int IDX_TPK=0; //TPK索引值
	static String Pan=null;
}
