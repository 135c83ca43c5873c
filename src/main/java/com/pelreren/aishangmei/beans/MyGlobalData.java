/*
 * Serializable container for three separate lists, of TeHui, Robbed and ZY items. Each getter
 * returns the stored list as is, and each list is null until its setter runs.
 */
package com.pelreren.aishangmei.beans;

import java.io.Serializable;
import java.util.List;

public class MyGlobalData implements Serializable{
	private static final long serialVersionUID = 1L;
	private List<TeHui> tehuiList;
	private List<Robbed> RobbList;
	private List<ZY> zyList;

	public List<TeHui> getTehuiList() {
		return tehuiList;
	}

	public void setTehuiList(List<TeHui> tehuiList) {
		this.tehuiList = tehuiList;
	}

	public List<Robbed> getRobbList() {
		return RobbList;
	}

	/**
	 * The capitalised field name differs from the parameter, so no this prefix is needed.
	 */
	public void setRobbList(List<Robbed> robbList) {
		RobbList = robbList;
	}

	public List<ZY> getZyList() {
		return zyList;
	}

	public void setZyList(List<ZY> zyList) {
		this.zyList = zyList;
	}	
	
}
