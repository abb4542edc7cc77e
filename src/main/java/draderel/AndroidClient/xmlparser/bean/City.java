package draderel.AndroidClient.xmlparser.bean;

/**
 * 城市，读自 assets/City.xml。ProvinceID is the ID of the province it belongs to.
 */
public class City {
	private int ID;
	private String Name;
	private int ProvinceID;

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

	public int getProvinceID() {
		return ProvinceID;
	}

	public void setProvinceID(int provinceID) {
		ProvinceID = provinceID;
	}
}
