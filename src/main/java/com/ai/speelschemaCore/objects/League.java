/*
 * Plain holder for a league's id, name and country, filled and read through its setters and
 * getters.
 */
package com.ai.speelschemaCore.objects;

public class League {

	private int id;
	private String name;
	private String country;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

}
