/*
 * Integer codes for the kinds of value an extension field can hold, numbered 1 through 8 with no
 * gaps.
 */
package draderel.AndroidClient.MemberRegister;

public class ExtensionDataTypes {

    public static final int String = 1;

    public static final int Int = 2;

    public static final int Boolean = 3;

    public static final int Decimal = 4;

    public static final int DateTime = 5;

    public static final int Dropdown = 6;

    public static final int PickList = 7;

    public static final int FixedDate = 8;

}
