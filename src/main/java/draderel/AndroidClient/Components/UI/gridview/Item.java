/*
 * Holds one grid tile: an id, a display name, a drawable resource id, the IModule the tile runs,
 * the page it sits on and a business type. The grid adapter reads pageId to choose the tile's page
 * and the module's key name to find its ShortCut row.
 */
package draderel.AndroidClient.Components.UI.gridview;

import draderel.AndroidClient.Components.IModule;

public class Item {
	private long id;
	private String name;
	private int drawable;
	private IModule module;
	/**
	 * This must be an index into the adapter's page list, because the adapter places the tile with
	 * pages.get(pageId).
	 */
	private int pageId;
	private int businessType;
	

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDrawable() {
		return drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public IModule getModule() {
		return module;
	}

	public void setModule(IModule module) {
		this.module = module;
	}

	public int getPageId() {
		return pageId;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public int getBusinessType() {
		return businessType;
	}

	public void setBusinessType(int businessType) {
		this.businessType = businessType;
	}

	/**
	 * Every field is set here at once. After that, only the setters change them.
	 */
	public Item(long id, String name, int drawable, IModule iModule,
			int pageId, int businessType) {
		super();
		this.id = id;
		this.name = name;
		this.drawable = drawable;
		this.module = iModule;
		this.pageId = pageId;
		this.businessType = businessType;
	}

}
