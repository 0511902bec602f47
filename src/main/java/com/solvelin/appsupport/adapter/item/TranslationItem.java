package com.solvelin.appsupport.adapter.item;

/**
 * One translatable string: its resource entry name and id, the packaged English text, and the
 * user's translation (null when there is none).
 */
public class TranslationItem {
	public String name;
	public String englishString;
	public String foreignString;
	public int resourceId;

	public TranslationItem(String name, String englishString, String foreignString, int resourceId) {
		this.name = name;
		this.englishString = englishString;
		this.foreignString = foreignString;
		this.resourceId = resourceId;
	}
}
