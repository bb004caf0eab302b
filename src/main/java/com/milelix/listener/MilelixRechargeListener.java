package com.milelix.listener;

/**
 * Told the outcome of a purchase: IapClass.RECHARGE_OK or IapClass.RECHARGE_FAIL.
 */
public interface MilelixRechargeListener {
	void onRecharge(int action);
}
