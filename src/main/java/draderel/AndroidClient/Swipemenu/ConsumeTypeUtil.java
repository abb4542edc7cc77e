package draderel.AndroidClient.Swipemenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消费类别行的共享集合：ConsumeTypeSwipeMenuAdapter 从这里取行
 */
public class ConsumeTypeUtil {

	/**
	 * Static and shared process-wide, so it outlives the screen unless cleared.
	 */
	public static List<Map<String, String>> allList = new ArrayList<Map<String, String>>();

	private ConsumeTypeUtil() {
	}

	/**
	 * Appends; rows already held stay, so callers clear first to replace them.
	 */
	public static void addList(List<Map<String, String>> list) {
		allList.addAll(list);
	}
}
