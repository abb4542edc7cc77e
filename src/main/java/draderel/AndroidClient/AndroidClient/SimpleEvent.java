/*
 * Plain public carrier of a msg string, a btn string and an int mark.
 */
package draderel.AndroidClient.AndroidClient;

public class SimpleEvent {
	public String msg;
	public String btn;
	public int mark;

	public SimpleEvent(String msg, String btn, int mark) {
		this.msg = msg;
		this.btn = btn;
		this.mark = mark;
	}

	public SimpleEvent() { }
}
