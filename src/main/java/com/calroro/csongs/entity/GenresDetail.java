/*
 * Serializable playlist-style record with a name, type, thumbnails and a song list, plus
 * album-like photo and timestamp fields. Its fields start with preset values, and the song list
 * starts empty rather than null.
 */
package com.calroro.csongs.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GenresDetail implements Serializable{
	private static final long serialVersionUID = 1L;
	public String _id="54ce8117373eb5934464e9c6",name="Bhangra Pop",type="playlist",thumbBig="bhangra.jpg",thumb="bhangra-thumb.jpg";
	public ArrayList<Song>songs=new ArrayList<Song>();
	public String id="54ce8117373eb5934464e9c6",title="Bhangra Pop",artist_id="Break out that lungi ; don them khussas; put your hands up in the air and naach meri jaan naach naach - the best of bhangra",
			photo_file_name="bhangra.jpg",photo_content_type="bhangra-thumb.jpg",photo_updated_at="",description="";
	public int photo_file_size=1235;
	public String updated_at,created_at;
}
