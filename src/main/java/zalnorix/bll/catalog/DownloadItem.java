/*
 * Groups the update's actions by package name into DownloadItems and reports each package's
 * progress for display. addItembyPakageName sorts every action into one of three places: the
 * package's product list, its licence slot or its signature slot. all() and products() then feed
 * the size, state and progress methods, which only read each action's state, size and processed
 * fields. Status is computed from the actions on every call, so nothing needs refreshing when an
 * action changes state.
 */
package zalnorix.bll.catalog;

import android.content.Context;

import java.util.ArrayList;

import zalnorix.asge.activity.R;
import zalnorix.bll.netUpdate.ActionItems.ActionItem;
import zalnorix.bll.netUpdate.ActionItems.ActionItem.ActionItemState;
import zalnorix.bll.netUpdate.ActionItems.DownloadAction;

/**
 * The downloads of one package in an update: the product's files, and its licence and licence
 * signature (files under "Licenses/", the signature ending in ".sig").
 */
public class DownloadItem {

	public String pakageName;
	public String iconUrl;
	public ArrayList<ActionItem> itemProduct;
	public ActionItem itemLicenes;
	public ActionItem itemLicenesSignature;

	/** Adds the download to the item of its package, which is made when there is none yet. */
	public static void addItembyPakageName(ArrayList<DownloadItem> items, ActionItem action) {
		DownloadItem item = null;
		// The loop does not stop at a match, so if the list holds two items of one package, the
		// last one receives the action.
		for (DownloadItem candidate : items) {
			if (candidate.pakageName.equals(action.packageName)) {
				item = candidate;
			}
		}
		if (item == null) {
			item = new DownloadItem();
			item.pakageName = action.packageName;
			item.iconUrl = action.iconUrl;
			items.add(item);
		}
		// Only a DownloadAction has a file name; any other action gets "" and so lands among the
		// products.
		String name = action instanceof DownloadAction ? ((DownloadAction) action).getFile().getName() : "";
		// The .sig test must come first, since a signature also starts with "Licenses/". A second
		// licence or signature of the package replaces the earlier one in its slot.
		if (name.startsWith("Licenses/") && name.endsWith(".sig")) {
			item.itemLicenesSignature = action;
		} else if (name.startsWith("Licenses/")) {
			item.itemLicenes = action;
		} else {
			if (item.itemProduct == null) {
				item.itemProduct = new ArrayList<ActionItem>();
			}
			item.itemProduct.add(action);
		}
	}

	/** Every download of the package. */
	public ArrayList<ActionItem> all() {
		ArrayList<ActionItem> all = new ArrayList<ActionItem>();
		if (itemProduct != null) {
			all.addAll(itemProduct);
		}
		if (itemLicenes != null) {
			all.add(itemLicenes);
		}
		if (itemLicenesSignature != null) {
			all.add(itemLicenesSignature);
		}
		return all;
	}

	/**
	 * Returns the live list, or a fresh empty one, so callers can loop without a null check.
	 */
	private ArrayList<ActionItem> products() {
		return itemProduct == null ? new ArrayList<ActionItem>() : itemProduct;
	}

	/** Bytes to download for the whole package. */
	public long getSizeDownloadItem() {
		long size = 0;
		for (ActionItem action : all()) {
			size += action.size;
		}
		return size;
	}

	/** Finished product files out of all, such as "1/3". */
	public String getProductDetailInstalling() {
		int finished = 0;
		for (ActionItem action : products()) {
			if (action.getState() == ActionItemState.ActionItemStateFinished) {
				finished++;
			}
		}
		return finished + "/" + products().size();
	}

	/** What the package is doing now, in words. */
	public String getStateText(Context context) {
		// The checks run in a fixed priority: complete, then any product downloading or
		// installing, then the licence, then its signature. When nothing matches, for instance
		// while all actions wait to start, the text is empty.
		if (isComplite()) {
			return context.getString(R.string.updater_product_Complite);
		}
		if (isProductDownloading()) {
			return context.getString(R.string.updater_product_download);
		}
		if (isProductInstalling()) {
			return context.getString(R.string.updater_product_install);
		}
		if (isIn(itemLicenes, ActionItemState.ActionItemStateDownloading)) {
			return context.getString(R.string.updater_product_download_licenes);
		}
		if (isIn(itemLicenes, ActionItemState.ActionItemStateInstalling)) {
			return context.getString(R.string.updater_product_install_licenes);
		}
		if (isIn(itemLicenesSignature, ActionItemState.ActionItemStateDownloading)) {
			return context.getString(R.string.updater_product_download_licenes_sing);
		}
		if (isIn(itemLicenesSignature, ActionItemState.ActionItemStateInstalling)) {
			return context.getString(R.string.updater_product_install_licenes_sing);
		}
		return "";
	}

	private static boolean isIn(ActionItem action, ActionItemState state) {
		return action != null && action.getState() == state;
	}

	public boolean isComplite() {
		// Also true for a package with no actions, since the loop then never runs.
		for (ActionItem action : all()) {
			if (action.getState() != ActionItemState.ActionItemStateFinished) {
				return false;
			}
		}
		return true;
	}

	public boolean isStarted() {
		for (ActionItem action : all()) {
			// A single action in any state past Unknown and WaitingToStart marks the package as
			// started.
			if (action.getState() != ActionItemState.ActionItemStateUnknown
					&& action.getState() != ActionItemState.ActionItemStateWaitingToStart) {
				return true;
			}
		}
		return false;
	}

	public boolean isProductFinished() {
		for (ActionItem action : products()) {
			if (action.getState() != ActionItemState.ActionItemStateFinished) {
				return false;
			}
		}
		return true;
	}

	public boolean isProductDownloading() {
		for (ActionItem action : products()) {
			if (action.getState() == ActionItemState.ActionItemStateDownloading) {
				return true;
			}
		}
		return false;
	}

	public boolean isProductInstalling() {
		for (ActionItem action : products()) {
			if (action.getState() == ActionItemState.ActionItemStateInstalling) {
				return true;
			}
		}
		return false;
	}

	/** Bytes received out of the product files' size, 0 to 1. */
	public float getProductDownloadProgress() {
		long size = 0;
		long processed = 0;
		for (ActionItem action : products()) {
			size += action.size;
			// Capping processed at size keeps the fraction at or below 1. Files of 100 and 200
			// bytes that have received 150 and 50 give 100 + 50 = 150 of 300, so 0.5.
			processed += Math.min(action.processed, action.size);
		}
		return size == 0 ? 0 : (float) processed / size;
	}

	/** Product files installed out of all, 0 to 1. */
	public float getProductInstallProgress() {
		// Avoids dividing by zero when the package has no product files.
		if (products().isEmpty()) {
			return 0;
		}
		int installed = 0;
		for (ActionItem action : products()) {
			// Both Installed and Finished count, so the share stays at 1 once files reach
			// Finished.
			if (action.getState() == ActionItemState.ActionItemStateInstalled
					|| action.getState() == ActionItemState.ActionItemStateFinished) {
				installed++;
			}
		}
		return (float) installed / products().size();
	}
}
