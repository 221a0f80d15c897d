package com.calvinix.mediaplayer.model;

/**
 * A saved queue: one row of the SavedQueue table (its _id, queue_name, queue_category and the
 * context the queue was saved from).
 */
public class MediaQueue {

	public int id;
	private String name;
	private String category;
	private AppContext context;

	public MediaQueue() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public AppContext getContext() {
		return context;
	}

	public void setContext(AppContext context) {
		this.context = context;
	}
}
