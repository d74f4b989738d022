/*
 * Mutable bean for a user shape library, with its flags, dates and shapes; equality and hash code
 * are taken over every field.
 */
package com.solmeno.shape;

import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * A user-defined shape library. Equality and hash code follow the values, as the hash code is an
 * ETag source.
 */
public class CustomShapeLibrary {

	private String uid;
	private String name;
	private String owner;
	private String permissions;
	/**
	 * The three flags take part in equality, so changing only a flag makes two libraries unequal
	 * and changes the hash.
	 */
	private boolean editable;
	private boolean userIsOwner;
	private boolean favorite;
	private Date createDate;
	private Date modifyDate;
	/**
	 * Compared with List.equals, so shape order counts and each shape's own equality applies; a
	 * null list equals only another null list.
	 */
	private List<CustomShape> shapes;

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

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPermissions() {
		return permissions;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isUserIsOwner() {
		return userIsOwner;
	}

	public void setUserIsOwner(boolean userIsOwner) {
		this.userIsOwner = userIsOwner;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	/**
	 * Returns the stored list itself, so edits made through it change this library's equality and
	 * hash.
	 */
	public List<CustomShape> getShapes() {
		return shapes;
	}

	public void setShapes(List<CustomShape> shapes) {
		this.shapes = shapes;
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof CustomShapeLibrary)) {
			return false;
		}
		CustomShapeLibrary other = (CustomShapeLibrary) obj;
		// Dates compare by Date.equals, down to the millisecond.
		return Objects.equals(uid, other.uid) && Objects.equals(name, other.name)
				&& Objects.equals(owner, other.owner) && Objects.equals(permissions, other.permissions)
				&& editable == other.editable && userIsOwner == other.userIsOwner && favorite == other.favorite
				&& Objects.equals(createDate, other.createDate) && Objects.equals(modifyDate, other.modifyDate)
				&& Objects.equals(shapes, other.shapes);
	}

	@Override
	public int hashCode() {
		// A change in any field, including a shape inside the list, feeds into the hash. A
		// value-equal copy therefore hashes alike, and an edited library almost always hashes
		// differently.
		return Objects.hash(uid, name, owner, permissions, editable, userIsOwner, favorite, createDate, modifyDate, shapes);
	}
}
