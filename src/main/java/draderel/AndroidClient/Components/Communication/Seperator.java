package draderel.AndroidClient.Components.Communication;

/**
 * Separators of the RPC wire text. They are ASCII control characters, which neither users nor
 * the server's data contain, and none of them is special in a regular expression (Message splits
 * on PS() with String.split).
 */
public class Seperator
{
	/**
	 * Parameter separator: between the items of a Message body (ASCII FS, U+001C).
	 */
	public static String PS()
	{
		return "\u001C";
	}

	/**
	 * Row separator: between the rows of a DataRecord's text, and between the parts of a
	 * combined query condition (ASCII RS, U+001E).
	 */
	public static String RS()
	{
		return "\u001E";
	}

	/**
	 * Column separator: between the fields of one DataRecord row (ASCII US, U+001F).
	 */
	public static String CS()
	{
		return "\u001F";
	}
}
