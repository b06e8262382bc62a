/*
 * Serializable holder of a playlist's shareId, _id and name; it exposes them only through getters
 * and never assigns them itself.
 */
package com.calroro.csongs.entity;

import java.io.Serializable;

public class PlayList implements Serializable {
	private static final long serialVersionUID = 1L;
	private String shareId;
	private String _id;
	private String name;

	public String getShareId() {
		return shareId;
	}

	public String get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}
}
