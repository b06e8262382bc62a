/*
 * Serializable naat record with server id, title, url and audio fields; the artist screen copies
 * album and artist details into it after parsing and sends it in play Intents.
 */
package com.calroro.csongs.entity;

import java.io.Serializable;

public class Naat implements Serializable{
	private static final long serialVersionUID = 1L;
	public int id=212,sortNo;
	public String  title="",url="",
			created_at="",updated_at="",
			audio_file_name=null,audio_content_type=null,audio_file_size=null,audio_updated_at=null,
			artistName,artistID,albumName,albumID,albumThumb;
	public Album album;
	public boolean isFavourite=false;
}
