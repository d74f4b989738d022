/*
 * Declares storage for diagram drafts: a per-key, per-user draft index, single drafts looked up by
 * string key, and removal by key, by diagram and user, by user, or of all drafts.
 */
package com.solmeno.plugin.confluence.draft;

import com.atlassian.user.User;
import com.solmeno.plugin.confluence.diagram.ConfluenceDiagram;
import com.solmeno.plugin.confluence.diagram.Key;

public interface DraftDAO {
	DraftIndex getIndex(Key key, User user);
	void saveIndex(DraftIndex diagram);
	
	ConfluenceDiagram get(String key);
	
	void save(ConfluenceDiagram bean, User user);

	void remove(String key);
	
	void remove(Key diagramKey, User user);
	void remove(User user);
	
	void removeAll();
}
