/*
 * Lazily creates one shared instance as an empty anonymous subclass; synchronization stops
 * concurrent first calls from creating two.
 */
package com.quadalor.base;

/**
 * 联系人读取助手，全局一个实例
 */
public abstract class GetContactStringAbstract {

	private static GetContactStringAbstract instance;

	public static synchronized GetContactStringAbstract InitialGetContact() {
		if (instance == null) {
			instance = new GetContactStringAbstract() {
			};
		}
		return instance;
	}
}
