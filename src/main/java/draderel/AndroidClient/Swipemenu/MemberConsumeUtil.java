package draderel.AndroidClient.Swipemenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 会员消费商品行的共享集合：MemberConsumeSwipeMenuAdapter 从这里取行
 */
public class MemberConsumeUtil {

	/**
	 * Static and shared process-wide; the consume screen clears it and copies its lines into it
	 * before refreshing the list.
	 */
	public static List<Map<String, Object>> allList = new ArrayList<Map<String, Object>>();

	private MemberConsumeUtil() {
	}
}
