package draderel.AndroidClient.xmlparser.bean;

/**
 * 区县，读自 assets/County.xml。CityID is the ID of the city it belongs to.
 */
public class County {
	private int ID;
	private String Name;
	private int CityID;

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

	public int getCityID() {
		return CityID;
	}

	public void setCityID(int cityID) {
		CityID = cityID;
	}
}
