package com.brilavia.model;

/**
 * 批结信息: the count and total amount (in yuan, as the journal keeps it) of one kind of
 * transaction, as GoodsInfoDBManager.getTransactionMoney sums them.
 */
public class BatchInfoDataObject {
	private double amount = 0;
	private int count = 0;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
