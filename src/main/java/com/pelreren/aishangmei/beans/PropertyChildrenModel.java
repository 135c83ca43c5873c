/*
 * Holds the colour and size options of one product, as filled by JsonToModel.getDetailModel.
 */
package com.pelreren.aishangmei.beans;

import java.util.ArrayList;
import java.util.List;

public class PropertyChildrenModel {
	private static String colorName = "颜色";
	private static String sizeName = "尺寸";
	private List<ColorModel> colorList = new ArrayList<ColorModel>();
	private List<SizeModel> sizeList = new ArrayList<SizeModel>();

	/**
	 * Both lists start empty, and the getters return a new empty list if a setter stored null, so
	 * callers can iterate without a null check; that substitute list is not stored.
	 */
	public List<ColorModel> getColorList() {
		return colorList == null ? new ArrayList<ColorModel>() : colorList;
	}


	public void setColorList(List<ColorModel> colors) {
		colorList = colors;
	}

	public List<SizeModel> getSizeList() {
		return sizeList == null ? new ArrayList<SizeModel>() : sizeList;
	}

	public void setSizeList(List<SizeModel> sizes) {
		sizeList = sizes;
	}

}
