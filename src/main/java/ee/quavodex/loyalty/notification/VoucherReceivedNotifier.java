package ee.quavodex.loyalty.notification;

import ee.syrenor.base.dto.loyalty.LoyaltyStatus;
import ee.syrenor.base.dto.loyalty.LoyaltyVoucher;
import ee.quavodex.home.view.HomeView;
import ee.quavodex.home.view.loyalty.LoyaltyStatusListener;

import app.logging.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Tracks voucher numbers already seen and shows a notification with the count of new ones.
 */
public class VoucherReceivedNotifier implements LoyaltyStatusListener {

    private final Logger logger = Logger.forClass(this);
	private final Object lock = new Object();

	private final HomeView serviceLocator;

	public VoucherReceivedNotifier(HomeView serviceLocator) {
		this.serviceLocator = serviceLocator;
	}


	// ------------------------------------------------------------------------
	// Public - Overrides: LoyaltyStatusListener
	// ------------------------------------------------------------------------

	@Override
	public void onRefresh() {
		logger.info("clearAllShownVoucherReceivedNotifications");
		serviceLocator.getListStore().setKnownVouchers(null);
	}

	@Override
	public void onReset() {
		serviceLocator.getLoadingListener().hide();
	}

	@Override
	public void onStatusChanged(LoyaltyStatus loyaltyStatus) {
		// The lock serialises finding new vouchers, since that reads the stored list and then
		// writes it.
		synchronized (lock) {
			if (loyaltyStatus == null) {
				logger.info("showVoucherReceivedNotificationIfNeeded - loyaltyStatus == null, no need");
				return;
			}

			logger.info("showVoucherReceivedNotificationIfNeeded");
			ArrayList<LoyaltyVoucher> unseenVouchers = findNewVouchers(loyaltyStatus);

			logger.info("showVoucherReceivedNotificationIfNeeded: Found " + unseenVouchers.size() + " new vouchers");
			if (unseenVouchers.size() == 0)
				return;

			serviceLocator.getLoadingListener().show(unseenVouchers.size());
		}
	}

	// ------------------------------------------------------------------------
	// Package
	// ------------------------------------------------------------------------

	ArrayList<LoyaltyVoucher> findNewVouchers(LoyaltyStatus loyaltyStatus) {
		// Retrieve all vouchers from the current login status
		ArrayList<LoyaltyVoucher> allVouchers = loyaltyStatus.getAllBonusVouchers();
		// With no vouchers the known list is cleared, so any voucher that appears later counts as
		// new.
		if (allVouchers.size() == 0) {
			logger.info("No vouchers found, removing all known vouchers");
			serviceLocator.getListStore().setKnownVouchers(null);

			// No vouchers currently => return empty list
			return new ArrayList<LoyaltyVoucher>();
		}

		// If empty, store all vouchers we got
		ArrayList<String> knownVouchers = serviceLocator.getListStore().getKnownVouchers();
		// An empty known list marks every current voucher as new, e.g. on the first load or after
		// a refresh.
		if (knownVouchers.size() == 0) {
			logger.info("We have " + allVouchers.size() + " new vouchers");

			for (LoyaltyVoucher voucher : allVouchers) {
				logger.info("Remembering a new voucher " + voucher.getVoucherNumber());
				knownVouchers.add(voucher.getVoucherNumber());
			}

			// Update the list store
			serviceLocator.getListStore().setKnownVouchers(knownVouchers);

			// Allow to show all of them
			return allVouchers;
		}

		ArrayList<LoyaltyVoucher> newVouchers = new ArrayList<LoyaltyVoucher>();

		// Store all currently available voucher numbers so that we could do fast look-ups
		HashSet<String> allNumbers = new HashSet<String>();
		for (LoyaltyVoucher voucher : allVouchers) {
			allNumbers.add(voucher.getVoucherNumber());
		}

		// Make a set of the known numbers
		HashSet<String> knownVoucherNumbers = new HashSet<String>(knownVouchers);

		// Add all that we do not have in the stored list yet
		for (LoyaltyVoucher voucher : allVouchers) {
			String voucherNumber = voucher.getVoucherNumber();
			// The check uses the set made before the loop, so two vouchers with the same number
			// are both reported and the number is stored twice.
			if (!knownVoucherNumbers.contains(voucherNumber)) {
				logger.info("Remembering a new voucher " + voucherNumber);
				knownVouchers.add(voucherNumber);

				newVouchers.add(voucher);
			}
		}

		// Remove the ones, that are no longer available
		Iterator<String> iter = knownVouchers.iterator();
		// The known list can only hold current numbers after this, so a voucher that comes back
		// later is reported again.
		while (iter.hasNext()) {
			String knownNumber = iter.next();
			if (!allNumbers.contains(knownNumber)) {
				logger.info("Removing a disappeared voucher " + knownNumber);
				iter.remove();
			}
		}

		// Store the numbers for the next time
		serviceLocator.getListStore().setKnownVouchers(knownVouchers);

		return newVouchers;
	}
}
