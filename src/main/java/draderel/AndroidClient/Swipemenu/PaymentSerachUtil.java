/*
 * Keeps one static list of result maps that all callers share; getList hands back that live list,
 * not a copy.
 */
package draderel.AndroidClient.Swipemenu;

import java.util.ArrayList;
import java.util.Map;

/**
 * 来管理结果集
 */
public class PaymentSerachUtil {

	// 结果集合
	public static ArrayList<Map<String, Object>> allList = new ArrayList<Map<String, Object>>();

	private PaymentSerachUtil() {
	}

	public static void addList(ArrayList<Map<String, Object>> list) {
		allList.addAll(list);
	}

	public static ArrayList<Map<String, Object>> getList() {
		return allList;
	}

	public static void add(Map<String, Object> map) {
		allList.add(map);
	}

	/**
	 * Later entries shift down one place, and a position outside 0 to size-1 throws
	 * IndexOutOfBoundsException.
	 */
	public static void removeList(int position) {
		allList.remove(position);
	}

	public static void removeAll() {
		allList.clear();
	}
}
