/*
 * Keeps a serializable list of diagram drafts under an id, newest first: add puts a copy at the
 * front and prune trims the oldest from the back.
 */
package com.solmeno.plugin.confluence.draft;

import com.solmeno.plugin.confluence.diagram.ConfluenceDiagram;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DraftIndex implements Serializable {

	private String id;
	private LinkedList<ConfluenceDiagram> diagrams = new LinkedList<ConfluenceDiagram>();
	
	public DraftIndex(){
	}
	
	public DraftIndex(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	public List<ConfluenceDiagram> getDiagrams() {
		return diagrams;
	}
	
	/**
	 * Stores and returns a new ConfluenceDiagram built from the argument rather than the caller's
	 * object.
	 */
	public ConfluenceDiagram add(ConfluenceDiagram diagram) {
		ConfluenceDiagram shallowCopy = new ConfluenceDiagram(diagram, true);
		diagrams.push(shallowCopy);
		return shallowCopy;
	}
	
	public int size() {
		return diagrams.size();
	}
	
	/**
	 * Removes tail entries until at most depth remain and returns them oldest first, e.g. five
	 * entries with depth 3 return the two oldest, and depth 0 empties the list.
	 */
	public List<ConfluenceDiagram> prune(int depth) {
		List<ConfluenceDiagram> pruned = new ArrayList<ConfluenceDiagram>();
		while (diagrams.size() > depth) {
			pruned.add(diagrams.removeLast());
		}
		return pruned;
	}
}
