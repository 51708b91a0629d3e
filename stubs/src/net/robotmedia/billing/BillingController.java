/*
 * Stand-in for the in-app billing library. Billing is a store service and is not rebuilt: this
 * plain replacement says billing is supported and answers every purchase unpaid (the user
 * cancelled), so no coins are ever bought through it.
 */
package net.robotmedia.billing;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.robotmedia.billing.helper.AbstractBillingObserver;

public final class BillingController {

	private static final Set<AbstractBillingObserver> OBSERVERS = new CopyOnWriteArraySet<AbstractBillingObserver>();

	private BillingController() {
	}

	public static void registerObserver(AbstractBillingObserver observer) {
		OBSERVERS.add(observer);
	}

	public static void unregisterObserver(AbstractBillingObserver observer) {
		OBSERVERS.remove(observer);
	}

	public static void checkBillingSupported(Context context) {
		for (AbstractBillingObserver observer : OBSERVERS) {
			observer.onBillingChecked(true);
		}
	}

	public static void requestPurchase(Context context, String itemId, boolean confirm, String developerPayload) {
		onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_USER_CANCELED);
	}

	static void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
		for (AbstractBillingObserver observer : OBSERVERS) {
			observer.onRequestPurchaseResponse(itemId, response);
		}
	}
}
