package com.caldaza.model;

import java.util.ArrayList;
import java.util.List;

public class MobMenu {

	private final List<MobMenuItem> items;

	public MobMenu(List<MobMenuItem> items) {
		this.items = items != null ? items : new ArrayList<MobMenuItem>();
	}

	public List<MobMenuItem> getItems() {
		return items;
	}

	public MobMenuItem getMobMenuItemById(int id) {
		for (MobMenuItem item : items) {
			if (item.getId() == id) {
				return item;
			}
		}
		return null;
	}

	/** The items with the given ids, in the order of the ids; unknown ids are skipped. */
	public ArrayList<MobMenuItem> getMobMenuItemsByIds(ArrayList<Integer> ids) {
		ArrayList<MobMenuItem> result = new ArrayList<MobMenuItem>();
		for (Integer id : ids) {
			MobMenuItem item = getMobMenuItemById(id);
			if (item != null) {
				result.add(item);
			}
		}
		return result;
	}
}
