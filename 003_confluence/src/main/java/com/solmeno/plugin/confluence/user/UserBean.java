/*
 * Serializable bean that carries a user's numeric id, credentials, email and a raw list of
 * diagrams, exposed through plain getters and setters with no checks. populate(Map) has an empty
 * body, so calling it leaves every field unchanged.
 */
package com.solmeno.plugin.confluence.user;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class UserBean implements Serializable {

	private long id;
	private UserCredentials userCredentials;
	private String email;
	private List diagramList;
	
	public long getId() {
		return id;
	}

	public void setId(long _id) {
		id = _id;
	}

	public void setUserCredentials(UserCredentials uc) {
		this.userCredentials = uc;
	}

	public UserCredentials getUserCredentials() {
		return this.userCredentials;
	}

	public List getDiagramList() {
		return diagramList;
	}

	public void setDiagramList(List diagramList) {
		this.diagramList = diagramList;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void populate(Map args) {
	}

}
