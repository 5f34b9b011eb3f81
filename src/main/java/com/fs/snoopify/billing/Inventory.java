package com.fs.snoopify.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases that Play reports as owned and whose signatures hold.
 */
public class Inventory {
	private final List<Purchase> mPurchases = new ArrayList<Purchase>();

	void addPurchase(Purchase purchase) {
		mPurchases.add(purchase);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases);
	}
}
