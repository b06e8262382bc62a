/*
 * Section record with an id, name and image file, all preset.
 */
package com.calroro.csongs.entity;

public class SectionDetails {
	public String _id="54ce30587daff7b8ff7c9504",name="genres",image="genres.jpg";
}
