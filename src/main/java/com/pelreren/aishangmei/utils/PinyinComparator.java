package com.pelreren.aishangmei.utils;

import java.util.Comparator;

/**
 * Orders SortModels by their sort letters A to Z, with "#" (names not starting with a letter)
 * last.
 */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		boolean hash1 = "#".equals(o1.getSortLetters());
		boolean hash2 = "#".equals(o2.getSortLetters());
		if (hash1 || hash2) {
			return hash1 == hash2 ? 0 : (hash1 ? 1 : -1);
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
