/*
 * Playlist holder with a share id, id, name and Naat list, kept in private fields behind plain
 * getters and setters. The no-argument constructor leaves every field null, and the full
 * constructor stores the given list itself, so changes made to that list show up through getSongs.
 */
package com.calroro.csongs.entity;

import java.util.ArrayList;

public class PlayListDetail {
	private String shareId;
	private String _id;
	private String name;
	private ArrayList<Naat> songs;

	public PlayListDetail(){}
	
	/**
	 * Constructor for initializing all the fields.
	 */
	public PlayListDetail(String shareId, String _id, String name,
			ArrayList<Naat> songs) {
		this.shareId = shareId;
		this._id = _id;
		this.name = name;
		this.songs = songs;
	}
	
	
	public String getShareId() {
		return shareId;
	}
	public void setShareId(String shareId) {
		this.shareId = shareId;
	}
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ArrayList<Naat> getSongs() {
		return songs;
	}
	public void setSongs(ArrayList<Naat> songs) {
		this.songs = songs;
	}
	
	
	
}
