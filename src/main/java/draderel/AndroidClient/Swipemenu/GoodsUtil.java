/*
 * Keeps one static list of row maps shared across the whole process, with helpers to append, fetch
 * and remove by index; getList returns that same live list.
 */
package draderel.AndroidClient.Swipemenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoodsUtil {
	public static  List<Map<String,Object>> allList=new ArrayList<Map<String, Object>>();
	
	
	private GoodsUtil() {}
	
	public static  void addList(List<Map<String,Object>> list){
		allList.addAll(list);
	}
	
	public static  List<Map<String,Object>> getList(){
		return allList;
	}
	
	public static  void add(Map<String,Object> map){
		allList.add(map);
	}
	
	public static  void removeList(int position){
		allList.remove(position);
	}
}
