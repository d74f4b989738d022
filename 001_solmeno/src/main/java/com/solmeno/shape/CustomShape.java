/*
 * Plain mutable bean for one user shape, with value equality over all four fields.
 */
package com.solmeno.shape;

import java.util.Objects;

/** A user-defined shape: its drawing data and a thumbnail. */
public class CustomShape {

	private String uid;
	private String name;
	private String data;
	private String thumbnail;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof CustomShape)) {
			return false;
		}
		CustomShape other = (CustomShape) obj;
		// Fields are compared null-safely, so two shapes with all fields null are equal.
		return Objects.equals(uid, other.uid) && Objects.equals(name, other.name)
				&& Objects.equals(data, other.data) && Objects.equals(thumbnail, other.thumbnail);
	}

	@Override
	public int hashCode() {
		// Built from the same fields as equals, so a shape whose field changes after it is put in
		// a hash set can no longer be found there.
		return Objects.hash(uid, name, data, thumbnail);
	}
}
