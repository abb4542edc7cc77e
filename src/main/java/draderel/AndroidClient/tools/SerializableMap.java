package draderel.AndroidClient.tools;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a row map through a Bundle, which cannot hold a plain Map. The map itself must be
 * serializable (e.g. a HashMap or Hashtable).
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, String> map;

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}
}
