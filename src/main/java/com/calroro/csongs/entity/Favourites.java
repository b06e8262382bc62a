/*
 * Plain holder of one song's artist, album and song names, ids, thumb and path.
 */
package com.calroro.csongs.entity;

public class Favourites {
	public String artistName,artistID,albumName,albumID,albumThumb,songID,songName,songPath;
}
