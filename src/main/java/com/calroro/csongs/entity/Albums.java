/*
 * Gson target for an artist's server reply: artist name, description, picture fields and the list
 * of albums.
 */
package com.calroro.csongs.entity;

import java.util.ArrayList;

public class Albums{
	public int id;
	public String name,image,description,artistName,created_at,updated_at;
	public String pic_file_name="",pic_content_type="",pic_file_size="",pic_updated_at="";
	public ArrayList<Album>albums;
}
