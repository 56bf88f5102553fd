/*
 * Mutable group of catalogue apps filled through setters. Until a field is set, id is 0 and the
 * other fields are null. getAppList returns the stored list itself, so changes made through it
 * affect this group.
 */
package com.quadalor.item;

import java.util.ArrayList;

/**
 * 更多应用中的一个分组
 */
public class KcMoreAppItemList {
	int id;
	String img;
	String name;
	String selected;
	ArrayList<KcMoreAppItem> appList;

	public void setId(int id) {
		this.id = id;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	public void setAppList(ArrayList<KcMoreAppItem> appList) {
		this.appList = appList;
	}

	public int getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getName() {
		return name;
	}

	public String getSelected() {
		return selected;
	}

	public ArrayList<KcMoreAppItem> getAppList() {
		return appList;
	}
}
