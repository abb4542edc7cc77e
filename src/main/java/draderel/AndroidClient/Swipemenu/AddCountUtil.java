/*
 * Keeps one static list of row maps for the whole process; AddCountSwipeMenuAdapter reads it
 * directly, so changes show once the list view redraws, and nothing here is synchronized.
 */
package draderel.AndroidClient.Swipemenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * 工具类
 */
public class AddCountUtil
{
	// 用于存放所有消耗项item，每个item为一个map，包含项目所有数据
	public static List<Map<String, Object>> allList = new ArrayList<Map<String, Object>>();

	private AddCountUtil()
	{
	};

	// 将列表加到全局变量中
	public static void addList(List<Map<String, Object>> list)
	{
		allList.addAll(list);
	}

	// 用于把当前滑动item对应的项数据返回，当点击滑动菜单内部项的时候，
	// 调用此方法，获取当前item对应的项，方便删除。
	public static List<Map<String, Object>> getList()
	{
		return allList;
	}

	/*
	 * 添加项
	 */
	public static void add(Map<String, Object> map)
	{
		allList.add(map);
	}

	/*
	 * 删除项：需要被删除的order项对应下标
	 */
	public static void removeList(int i)
	{
		// Removing by index shifts every later item down one place, and their adapter ids with it.
		allList.remove(i);
	}
}
