package draderel.AndroidClient.Swipemenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 会员列表行的共享集合：MemberSwipeMenuAdapter 从这里取行，并把勾选状态写回 "IsChecked"
 */
public class MemberUtil {

	/**
	 * Static and shared process-wide; the member list screen refills it with the loaded pages.
	 */
	public static List<Map<String, String>> allList = new ArrayList<Map<String, String>>();

	private MemberUtil() {
	}
}
