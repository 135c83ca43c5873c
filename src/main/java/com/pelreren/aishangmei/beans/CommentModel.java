/*
 * Holds one comment on a goods, filled entirely by the constructor. It has no setters, so a
 * comment cannot change after it is built. The getter for user_name is named getUserName. add_time
 * and user_photo have no getter and appear only in toString.
 */
package com.pelreren.aishangmei.beans;

/** One user comment on a goods, with its star score. */
public class CommentModel {
	private int user_id;
	/**
	 * A plain int with no range check here; whatever the constructor receives is returned by
	 * getScore.
	 */
	private int score;
	private String add_time;
	private String content;
	private String user_name;
	private String user_photo;

	public CommentModel(int user_id, int score, String add_time, String content,
			String user_name, String user_photo) {
		super();
		this.user_id = user_id;
		this.score = score;
		this.add_time = add_time;
		this.content = content;
		this.user_name = user_name;
		this.user_photo = user_photo;
	}

	public int getUser_id() {
		return user_id;
	}

	public int getScore() {
		return score;
	}

	public String getContent() {
		return content;
	}

	public String getUserName() {
		return user_name;
	}

	@Override
	public String toString() {
		return "CommentModel [user_id=" + user_id
				+ ", score=" + score
				+ ", add_time=" + add_time
				+ ", content=" + content
				+ ", user_name=" + user_name
				+ ", user_photo=" + user_photo + "]";
	}
}
