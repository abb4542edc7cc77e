/*
 * Checked exception whose getMessage always returns a fixed Chinese service-error message. The
 * constructor stores the given string in a private field.
 */
package draderel.AndroidClient.Components.Exception;

public class ServiceErrorException extends Exception {
	private static final long serialVersionUID = 500L;
	private String exceptionMessage;
   
	public ServiceErrorException(String msg){		
		this.exceptionMessage=msg;
	}
	@Override
	public String getMessage() {
		return "服务异常，请重新尝试！";
	}
}
