/*
 * Registry filled by addObject as parts are loaded, keeping three maps in step: part URI to
 * object, key class to objects, and part URI to relationships. The getters only read these maps.
 */
package com.solmeno.opc;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.openxml4j.opc.PackageRelationshipCollection;

/**
 * The unmarshalled parts of a package, found by part name or, in load order, by the key class they
 * were registered under, each with its relationships.
 */
public class PackageContents {

  /**
   * Insertion-ordered by part URI.
   */
  private final Map<URI, Object> objectsByPartUri = new LinkedHashMap<URI, Object>();
  private final Map<Class, List<Object>> objectsByKeyClass = new HashMap<Class, List<Object>>();
  private final Map<URI, PackageRelationshipCollection> relationshipsByPartUri = new HashMap<URI, PackageRelationshipCollection>();

  /**
   * Adding the same part URI again replaces its object and relationships, but the earlier object
   * also stays in its key class list.
   */
  public void addObject(URI partUri, Object object, Class keyClass, PackageRelationshipCollection relationships) {
    objectsByPartUri.put(partUri, object);
    List<Object> objects = objectsByKeyClass.get(keyClass);
    if (objects == null) {
      objects = new ArrayList<Object>();
      objectsByKeyClass.put(keyClass, objects);
    }
    objects.add(object);
    relationshipsByPartUri.put(partUri, relationships);
  }

  /**
   * Every object registered under the key class, in load order; empty when there is none.
   */
  public Collection<?> getObjects(Class keyClass) {
    List<Object> objects = objectsByKeyClass.get(keyClass);
    // The view is read-only but live, so later additions show through.
    return objects == null ? Collections.emptyList() : Collections.unmodifiableList(objects);
  }

  /**
   * The object of the part, or null when the part was not loaded.
   */
  public Object getObject(URI partUri) {
    return objectsByPartUri.get(partUri);
  }

  public PackageRelationshipCollection getRelationships(URI partUri) {
    // Null for an unloaded part, and also when null relationships were registered.
    return relationshipsByPartUri.get(partUri);
  }
}
