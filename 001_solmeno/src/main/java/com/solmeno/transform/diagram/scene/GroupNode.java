package com.solmeno.transform.diagram.scene;

/**
 * A node that only places its children.
 */
public class GroupNode extends Node {
}
