/*
 * Keeps one static list of string maps shared process-wide; getList returns the live list, so
 * every change is seen by all callers.
 */
package draderel.AndroidClient.Swipemenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemberLevelUtil {
    public static List<Map<String, String>> allList = new ArrayList<Map<String, String>>();

    private MemberLevelUtil() {
    }

    public static void addList(List<Map<String, String>> list) {
        allList.addAll(list);
    }

    public static List<Map<String, String>> getList() {
        return allList;
    }

    public static void add(Map<String, String> map) {
        allList.add(map);
    }

    /**
     * Removing by index shifts later entries down one place.
     */
    public static void removeList(int pos) {
        allList.remove(pos);
    }
}
