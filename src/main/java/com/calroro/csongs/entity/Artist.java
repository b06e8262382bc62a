/*
 * Serializable artist record, passed to the artist screen in its argument Bundle.
 */
package com.calroro.csongs.entity;

import java.io.Serializable;

public class Artist implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id,name,description,pic_file_name,created_at,updated_at;
}
