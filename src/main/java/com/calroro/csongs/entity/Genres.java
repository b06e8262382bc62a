/*
 * Plain holder for a list of Artist records, with no behaviour.
 */
package com.calroro.csongs.entity;

import java.util.ArrayList;

public class Genres {
	public ArrayList<Artist>artist;
}
