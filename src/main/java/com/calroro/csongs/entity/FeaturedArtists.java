/*
 * Serializable pair of an id and an artist name, listed by Song.
 */
package com.calroro.csongs.entity;

import java.io.Serializable;

public class FeaturedArtists implements Serializable{
	private static final long serialVersionUID = 1L;
	public String _id,artistName;
}
