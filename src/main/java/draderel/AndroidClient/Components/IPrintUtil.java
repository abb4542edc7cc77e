/*
 * Supplies lines to print as string arrays, either by default or for a given order number.
 */
package draderel.AndroidClient.Components;

public interface IPrintUtil {
	String[] getPrintData();
	String[] getPrintData(String orderNumber);
}
