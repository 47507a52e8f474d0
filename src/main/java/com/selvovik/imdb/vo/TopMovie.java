/*
 * Holds one movie's details as public string fields, with the seen and like flags starting false.
 */
package com.selvovik.imdb.vo;

public class TopMovie {
	public boolean isSeen = false;
	public boolean isLike = false;
	public String id;
	public String top;
	public String name;
	public String year;
	public String rate;
	public String votes;
	public String country;
	public String simplePolt;
	public String fullPoltVersion;
	public String director;
	public String cast;
	public String photoVersion;
	
}
