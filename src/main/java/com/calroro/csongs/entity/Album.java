/*
 * Serializable album record with numeric ids, photo metadata and its naats; Gson fills it from the
 * artist reply on the artist screen.
 */
package com.calroro.csongs.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Album implements Serializable{
	private static final long serialVersionUID = 1L;
	public int artist_id=2,id=2;
	public String title="",photo_file_name="",photo_content_type="",
			photo_updated_at="",description="",created_at="",updated_at="";
	public int photo_file_size=8191;
	public ArrayList<Naat>naats;
}
