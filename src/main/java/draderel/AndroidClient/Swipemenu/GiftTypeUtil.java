package draderel.AndroidClient.Swipemenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 礼品类别行的共享集合：GiftTypeSwipeMenuAdapter 从这里取行
 */
public class GiftTypeUtil {

	/**
	 * Static and shared process-wide, so it outlives the screen unless cleared.
	 */
	public static List<Map<String, String>> allList = new ArrayList<Map<String, String>>();

	private GiftTypeUtil() {
	}

	public static void add(Map<String, String> map) {
		allList.add(map);
	}
}
