package draderel.AndroidClient.Swipemenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 积分兑换礼品行的共享集合：IntegrationExchangeSwipeMenuAdapter 从这里取行
 */
public class IntegrationExchangeUtil {

	/**
	 * Static and shared process-wide; the exchange screen keeps it in step with its own line list,
	 * index for index.
	 */
	public static List<Map<String, Object>> allList = new ArrayList<Map<String, Object>>();

	private IntegrationExchangeUtil() {
	}

	public static void add(Map<String, Object> map) {
		allList.add(map);
	}

	/**
	 * position must be within 0..size-1, otherwise ArrayList throws.
	 */
	public static void removeList(int position) {
		allList.remove(position);
	}
}
