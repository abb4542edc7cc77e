/*
 * Holds one province's ID and Name, filled in by PullBookParser.parseProvince.
 */
package draderel.AndroidClient.xmlparser.bean;

/**
 * 省份，读自 assets/Province.xml。
 */
public class Province {
	private int ID;
	private String Name;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}
}
