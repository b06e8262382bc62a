/*
 * Playlist record with name, description, type and thumbnails; every field starts with a preset
 * value and __v at zero.
 */
package com.calroro.csongs.entity;

public class Lists {
	public String _id="54ceaa89373eb5934464e9d0",name="Power Ballads"
			,description="Power ballads and piano symphonies - for when the feelz need more",type="playlist"
			,thumbBig="piano.jpg",thumb="piano-thumb.jpg"
			;
	public int __v=0;
}
