package com.pelreren.aishangmei.beans;

/** The record id of a goods the user has just added to the collection. */
public class CollectionId {
	private int rec_id;

	public void setRec_id(int rec_id) {
		this.rec_id = rec_id;
	}
}
