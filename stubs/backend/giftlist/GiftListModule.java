/*
 * Stand-in for the business backend: the RPC module GiftList (gifts and their types), with the
 * pictures' actions of GoodsItemList that the gift form calls.
 */
package backend.giftlist;

import backend.Registry;

public class GiftListModule
{
	public static void register(Registry registry)
	{
		registry.add("GiftList/GetGiftListPaged", new GetGiftListPaged());
		registry.add("GiftList/addGift", new AddGift());
		registry.add("GiftList/EditGift", new EditGift());
		registry.add("GiftList/delGiftById", new DelGiftById());
		registry.add("GiftList/GetGiftExtensionsInfo", new GetGiftExtensionsInfo());
		registry.add("GiftList/GetGiftInfoByGuid", new GetGiftInfoByGuid());
		registry.add("GiftList/GetGiftTypeList", new GetGiftTypeList());
		registry.add("GiftList/AddGiftType", new AddGiftType());
		registry.add("GiftList/EditGiftType", new EditGiftType());
		registry.add("GiftList/DeleteGiftTypeByIds", new DeleteGiftTypeByIds());
		registry.add("GoodsItemList/AddGoodsItemPhoto", new AddGoodsItemPhoto());
		registry.add("GoodsItemList/GetPicByFilePath", new GetPicByFilePath());
	}
}
