/*
 * Builds receipt lines from static fields that other code fills before calling
 * getPrintData(businessType). The fields are static, so every instance shares one set of values,
 * and each value stays until it is overwritten. The header indents the organisation name and lists
 * bill, store, phone and operator. Only the revocation type then adds content, member and remark
 * lines. Footer and print time close every receipt, and any exception makes the method return null
 * after printing the stack trace.
 */
package draderel.AndroidClient.ReturnConsume;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draderel.AndroidClient.Components.IPrintUtil;

public class ReturnConsumePrintUtil implements IPrintUtil {

	
	// 打印相关参数
	public static String returnGoodsBillNumber; 	// 单据号，关联键
	public static String undoBillNumber;  			// 单据号
	

	public static String storeName; 			// 店面
	public static String telephone; 			// 联系电话
	public static String opertion; 			// 操作员
	public static String businessName; 		// 机构名称

	public static String meno;          // 备注

	public static String memberCardNumber; 	// 会员卡号

	public static String memberName; 			// 会员姓名
	
	public static String availablePoint; 		// 可用积分
	public static String availableValue; 		// 可用储值
	public static String getPoint; 			// 获得积分
	public static String paidValue; 			// 退货储值
	public static String paidMoney; 			// 退货金额

	public static String undoTime; 			// 操作时间

	public static String billFooter; 			// 小票页脚

	/**
	 * When non-empty, this text replaces the content built from revocationDetailList.
	 */
	public static String detailContent; 		// 数据内容
    
	// 撤销单据商品列表
	public static List<Map<String, String>> revocationDetailList = new ArrayList<Map<String, String>>();
    // 退货单商品列表
	public static List<Map<String, String>> returnGoodsDetailList = new ArrayList<Map<String, String>>();
	
	@Override
	public String[] getPrintData(String businessType) {
		try {
			boolean isMember = true;

			// A null or empty card number marks a non-member bill, and the member lines are then
			// skipped.
			if(ReturnConsumePrintUtil.memberCardNumber==null||ReturnConsumePrintUtil.memberCardNumber.equals("")){
				isMember = false;
			}
			List<String> result = new ArrayList<String>();

			// Longer names get less padding: up to 8 chars gets 10 spaces, 9 to 10 gets 8, 11 to
			// 14 gets 6, longer gets 4. A null businessName throws here and the result is null.
			if (businessName.length() <= 8) {
				result.add("          " + businessName);
			} else if (businessName.length() > 8 && businessName.length() <= 10) {
				result.add("        " + businessName);
			} else if (businessName.length() > 10 && businessName.length() <= 14) {
				result.add("      " + businessName);
			} else {
				result.add("    " + businessName);
			}

			result.add("单 据 号：" + undoBillNumber);
			result.add("店    面：" + storeName);
			result.add("联系电话：" + telephone);
			result.add("操 作 员:" + opertion);

			// Only this branch adds body lines; the return type prints just the header, footer and
			// time.
			if ("顾客撤销".equals(businessType)){
				result.add("操作类型：[单据撤销]");
				result.add("单据类型：消费收银");
				result.add("撤销内容");
				
				// Blank amounts default to 0.00 and are written back into the static fields, so
				// the defaults persist for later calls.
				if("".equals(getPoint)||getPoint==null){
					getPoint="0.00";
				}
				if("".equals(paidValue)||paidValue==null){
					paidValue="0.00";
				}
				if("".equals(paidMoney)||paidMoney==null){
					paidMoney="0.00";
				}

				// The total sums cash and stored value, so paidMoney 12.5 plus paidValue 7.5 gives
				// "20.0". Non-numeric text throws, and the method returns null.
				String money = String.valueOf(Double.parseDouble(paidMoney) + Double.parseDouble(paidValue));
				StringBuilder content = new StringBuilder("撤销[支付金额"+money+"，获得积分"+ getPoint);
				// Each item is appended directly after the points value with no separator before
				// the first one; the map keys read are code, name and returnNumber.
				for(int i = 0;i < revocationDetailList.size();i++){

					content.append("消费项目：(" + revocationDetailList.get(i)
							.get("code") + ")"+revocationDetailList.get(i).get("name") + ",数量"
							+ revocationDetailList.get(i).get("returnNumber") + ";");
				}

				content.append("]");
				if(!"".equals(detailContent)&&detailContent!=null){
					result.add(detailContent);
				}else{
					result.add(content.toString());
				}
				
				if(isMember){
					result.add("会员卡号：" + memberCardNumber);
					result.add("会员姓名：" + memberName);
					
					result.add("可用积分：" + availablePoint);
					result.add("可用储值：" + availableValue);
				}	
				result.add("撤销时间：" + undoTime);
				// A null remark prints the default revocation tag, while an empty string is
				// printed as it is.
				if(meno==null)
                     result.add("备    注：[单据撤销][EPOS]");
				else
					result.add("备    注：" + meno);
			}else if("顾客退货".equals(businessType)){
			}
			
			if (billFooter != null) {
				result.add(billFooter);
			} else {
				result.add("");
			}
			
			// The print time reuses undoTime instead of reading the clock.
			result.add("打印时间：" + undoTime);
			
			String[] aa = new String[result.size()];

			for (int j = 0; j < result.size(); j++) {
				aa[j] = result.get(j);
			}
			return aa;
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}
	
	@Override
	public String[] getPrintData() {
		// The no-argument form always returns null, so callers need the business-type overload.
		return null;
	}


}
