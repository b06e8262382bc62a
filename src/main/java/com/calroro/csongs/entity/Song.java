/*
 * Serializable song record with server fields such as album id, url, ratings, plays and audio
 * metadata, plus a featured-artist list. A second group holds artist, album and song names, ids
 * and paths, a sort order and a favourite flag, all starting with preset values.
 */
package com.calroro.csongs.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Song implements Serializable{
	private static final long serialVersionUID = 1L;
	public int album_id;
	public String url,title,addedBy,rightHolderId,songRating,songPlays,songTweets,songShares,
	audio_file_name,audio_content_type,audio_updated_at,created_at,updated_at;
	public int audio_file_size;
	public ArrayList<FeaturedArtists>featuredArtists;
	public boolean isPublic,published;
	
	
	public String artistName="Shehzad Roy",artistID="542493ae0d67e20200b3734d",
			albumName="Rab Janay",albumID="5424a2690d67e20200b3737a",
			albumThumb="SlrAVd4y.jpg",songID="5424a2690d67e20200b3737d",songName="Jinna Karlo Gai Pyar",
			songPath="nKNlmTHR.mp3";
	public int sortNo=0;
	public boolean isFavourite=false;
	
	public String songComposer="Ali zaafar";
	public int id=0;
}
