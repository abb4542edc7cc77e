/*
 * Reads an RFID card number over a serial port and posts it to a Handler as a FRID_CARD_FLAG
 * message. openRFID clears the partial-read state, opens the port, sends the first request and
 * starts a ListenThread. That thread answers the reader's start byte and assembles the card bytes
 * from one frame, or from two when the number is longer than 14 bytes. It posts an empty string
 * for an empty number or a check-value mismatch, and it stops after each result. closeRFID stops
 * the thread, sends the close command and releases the port.
 */
package hdx.msr;

import android.os.Handler;
import android.util.Log;

import android_serialport_api.RFID_Util;
import android_serialport_api.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import draderel.AndroidClient.AndroidClient.SplashScreen;

public class RfidCardReader {
	public static final String TAG = RfidCardReader.class.getName();
	private RFID_Util rfid;
	
	private SerialPort mSerialPort;
	private OutputStream mOutputStream;
	private InputStream mInputStream;
	
	private ListenThread listenThread;
	private int current_status = 0xff;//--> 0:初始化；1：寻卡 ；2：关闭
	private String strData = ""; 	//接收到的卡号
	
	public static final int RFID_CONFIG = 0;
	public static final int RFID_AUTODETECT = 1;
	public static final int RFID_DECONFIG = 2;
	public static final int RFID_CONFIG_RESPONSE = 100;
	public static final int RFID_CARDNUMBER = 101;
	public static final int RFID_DECONFIG_RESPONSE = 102;
	public static final int RFID_AUTODETECT_RESPONSE = 103;
	
	public static final int FRID_CARD_FLAG = 2; //读卡返回标记
	private Handler handler;
	
	/**
	 * The listener treats a frame equal to this single byte as the reader's start signal and
	 * replies with respondedCmd.
	 */
	byte[] beginCmd = new byte[] {0x20};
	byte[] respondedCmd = new byte[] {0x06};
	byte[] stopCmd = new byte[] {0x20,0x00,(byte)0x81,0x01,0x00,0x7F,0x03};
	/**
	 * The byte at length minus 2 is overwritten with GetBccValue before sending. cmd02 is
	 * identical except for the byte just before that slot, and it is sent to request the rest of a
	 * long card number.
	 */
	private byte[] cmd01 = new byte[] {0x20,0x00,(byte)0x80,0x0C,0x03,0x03,0x00,
			0x46, 
			0x00,0x06,0x05,0x06,0x01,0x05,0x04,0x05,0x30,0x03};
	
	private byte[] cmd02 = new byte[] {0x20,0x00,(byte)0x80,0x0C,0x03,0x03,0x00,
			0x46, 
			0x00,0x06,0x05,0x06,0x01,0x05,0x04,0x06,0x30,0x03};  //第二个包指令
	private byte[] cmd_close = new byte[] {0x20,0x00,0x4F,0x00,(byte)0xB0,0x03};
	
	public RfidCardReader(Handler handler) {
		this.handler=handler;
	}

	/**
	 * Clears the assembly state so a new read starts from an empty buffer; isStart is left as it
	 * was.
	 */
	public boolean openRFID() {
		data=null;
		offset=0;
		checkvalue=null;
		return openRFID(cmd01);
	}

	private boolean openRFID(byte[] cmd) {

		Log.i(TAG, "---> openRFID");
		try {
			if (mOutputStream != null) {
				mOutputStream.close();
				mOutputStream = null;
			}
			if (mInputStream != null) {
				mInputStream.close();
				mInputStream = null;
			}
			rfid = new RFID_Util();
			mSerialPort=rfid.getSerialPort();
			mOutputStream = mSerialPort.getOutputStream();
			mInputStream = mSerialPort.getInputStream();
			
			// Fills the checksum slot in place, so the shared array keeps the computed value
			// afterwards.
			cmd[cmd.length-2]=GetBccValue(cmd);
			mOutputStream.write(cmd);

			if (listenThread != null && listenThread.isAlive()) {
				listenThread.interrupt();
				listenThread = null;
			}
			listenThread = new ListenThread();
			listenThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true even when opening or writing failed; errors are only printed.
		return true;
	}
	
	public boolean closeRFID() {
		Log.i(TAG, "---> closeRFID");
		try {
			if (listenThread != null&&listenThread.isAlive()) {
				listenThread.interrupt();
				listenThread = null;
			}
			// The close command goes out while the stream is still open, 100 ms before the port
			// and streams are closed. If the reader was never opened, the null stream throws and
			// the error is only printed.
			mOutputStream.write(this.cmd_close);
			current_status = RFID_DECONFIG;
			sleep(100);
			rfid.closeSerialPort();
			mOutputStream.close();
			mInputStream.close();
			mOutputStream=null;
			mInputStream=null;
			rfid=null;
			mSerialPort=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public void sleep(int ms){
		try{Thread.sleep(ms);}catch(Exception e){ e.printStackTrace();}
	}
	
	class ListenThread extends Thread {
		public void run() {
			while (!isInterrupted()) {
				try {
					byte[] buffer = new byte[1024];
					int dataLenght = mInputStream.read(buffer);
					
					
					byte[] resultData=new byte[dataLenght];
					System.arraycopy(buffer, 0, resultData, 0, dataLenght);
					
					SplashScreen.myLog(isStart + " -----> RFID卡 == "
							+ resultData.length);

					if(BytesEquals(resultData,beginCmd)){
						isStart=true;
						mOutputStream.write(respondedCmd);
						sleep(50L);
						continue;
					}
					
					// Frames shorter than 30 bytes, and frames before the start byte, are ignored.
					if(isStart&&dataLenght>=30){
						int length=0;
						int startindex=0;
						byte[] currentcheckvalue = new byte[4];
						int bodyLength;
						// Frames starting with 0x20 carry the check value at indexes 9 to 12, the
						// length at 13 and data from 15. Other frames have the same layout one
						// byte earlier.
						if(resultData[0]==0x20){
							bodyLength=resultData[13];
							System.arraycopy(resultData, 9, currentcheckvalue, 0,currentcheckvalue.length);
						}else{
							bodyLength=resultData[12];
							System.arraycopy(resultData, 8, currentcheckvalue, 0,currentcheckvalue.length);
						}
						
						if(bodyLength!=0){
							if(data==null){
								checkvalue=new byte[4];
								if(resultData[0]==0x20){
									startindex=15;
									System.arraycopy(resultData, 9, checkvalue, 0, checkvalue.length);
									length=resultData[13];
								}else{
									startindex=14;
									System.arraycopy(resultData, 8, checkvalue, 0, checkvalue.length);
									length=resultData[12];
								}
								
								data=new byte[length];
								// Up to 14 bytes fit in the first frame. Example: a length of 20
								// copies 14 bytes now, sets offset to 14 and requests the other 6,
								// which the next frame supplies from index 12.
								if(length<=14){
									System.arraycopy(resultData, startindex, data, offset, length);
									offset=length;
								}else{
								     //返回的卡号太长直接发送第二个指令请求
									
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												cmd02[cmd02.length - 2] = GetBccValue(cmd02);
												mOutputStream.write(cmd02);
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}).start();
									 
									System.arraycopy(resultData, startindex, data, offset, 14);
									offset=14;
								}
								
							}else{
								// A follow-up frame is accepted only when its check value matches
								// the first frame's.
								if(BytesEquals(checkvalue, currentcheckvalue)){
									System.arraycopy(resultData, 12, data, offset, data.length-offset);
								}else{
									//校验值错误
									mOutputStream.write(stopCmd);
									handler.sendMessage(handler.obtainMessage(FRID_CARD_FLAG, ""));
									data=null;
									offset=0;
									checkvalue=null;
									break;
								}
							}
							 
							// length is 0 on a follow-up frame, so the result is emitted after the
							// second frame. A first frame with more than 14 bytes skips this and
							// waits.
							if(length<=14){
								// ISO-8859-1 maps each byte to one char, so the string has one
								// character per card byte.
								strData = new String(data, "ISO-8859-1");
								mOutputStream.write(stopCmd);
								handler.sendMessage(handler.obtainMessage(FRID_CARD_FLAG, strData));
								for(int i=0;i<data.length;i++){
									SplashScreen.myLog("输出时处理前字节--->"+data[i]);
								}
								SplashScreen.myLog("POS机感应数据--->" + strData);
								
								data=null;
								offset=0;
								checkvalue=null;
								break;
						    }
						 }else{
							//返回卡号为空,直接发送关闭指令
							mOutputStream.write(stopCmd);
							handler.sendMessage(handler.obtainMessage(FRID_CARD_FLAG, ""));
							
							data=null;
							offset=0;
							checkvalue=null;
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * XORs all bytes except the first and the last two, then returns 255 minus that value, which
	 * is its 8-bit complement. Example: {0x20,0x01,0x02,0x00,0x03} gives 0x03 and returns 0xFC.
	 */
	private static byte GetBccValue(byte[] buffer) {
		byte xorResult = 0;
		for (int i = 1; i < buffer.length - 2; i++) {
			xorResult = (byte) (buffer[i] ^ xorResult);
			SplashScreen.myLog("获取bcc验证码--->"+xorResult);
		}
		return (byte) (255 - xorResult);
	}
	
	 /**
	  * True only when the lengths are equal and every byte matches; two empty arrays count as
	  * equal.
	  */
	 private static boolean BytesEquals(byte[] b1, byte[] b2) { 
		    boolean f = false; 
		    if (b1.length == b2.length) { 
		        if ((b1 != null) && (b2 != null)) { 
		            f = true; 
		            for ( int i = 0; i < b1.length; i++) { 
		                if (b1[i] != b2[i]) { 
		                    f = false; 
		                    break; 
		                }else{
		                	f=true;
		                }
		                 
		            } 
		        } 
		    } 
		    return f; 
		}
	 /**
	  * isStart is set once the start byte arrives. data, checkvalue and offset carry a card number
	  * between frames and are shared by openRFID and the listener thread.
	  */
	 private boolean isStart=false;
	 private byte[] checkvalue=null;
	 private byte[] data=null;
	 private int offset=0;
	 
	 public byte[] byteMerger(byte[] byte_1, byte[] byte_2){ 
	        byte[] byte_3 = new byte[byte_1.length+byte_2.length]; 
	        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length); 
	        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length); 
	        return byte_3; 
	    }

	
}
