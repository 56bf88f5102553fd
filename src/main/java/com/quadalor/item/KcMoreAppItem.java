/*
 * Immutable description of one catalogue app. KcMoreApp.insertMoreApp writes each field to its own
 * column, and getUserTarget later reads isNew back from that column to build userAppList.
 */
package com.quadalor.item;

/**
 * 更多应用中的一个应用
 */
public class KcMoreAppItem {
	public final String name;
	public final String icon;
	public final String type;
	public final String target;
	public final String downUrl;
	public final String pkgVersion;
	public final String des;
	public final String tips;
	/** "y"为新应用 */
	public final String isNew;
	public final String targetType;

	public KcMoreAppItem(String name, String icon, String type, String target,
			String downUrl, String pkgVersion, String des, String tips,
			String isNew, String targetType) {
		this.name = name;
		this.icon = icon;
		this.type = type;
		this.target = target;
		this.downUrl = downUrl;
		this.pkgVersion = pkgVersion;
		this.des = des;
		this.tips = tips;
		this.isNew = isNew;
		this.targetType = targetType;
	}
}
