/*
 * Stores custom shape libraries, their shapes and per-user favorite links through Active Objects,
 * converting between database entities and the CustomShapeLibrary and CustomShape objects the
 * plugin passes around. Every public operation runs inside ao.executeInTransaction. Each read
 * fills the editable, owner and favorite flags by asking the UserManager for the current user, so
 * the same library can come back with different flags for different callers. Libraries are found
 * by their UID column, shapes are linked to a library and carry a numeric order, and favorites are
 * UserToLibraryEntity rows joining a user entity to a library. Shapes are matched by a SHA-256
 * hash of their data, which lets update keep existing rows instead of recreating them.
 */
package com.solmeno.plugin.confluence.shape;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.core.ContextPathHolder;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.solmeno.plugin.confluence.api.v1.ao.CustomLibraryEntity;
import com.solmeno.plugin.confluence.api.v1.ao.CustomLibraryPermissions;
import com.solmeno.plugin.confluence.api.v1.ao.CustomShapeEntity;
import com.solmeno.plugin.confluence.api.v1.ao.UserEntity;
import com.solmeno.plugin.confluence.api.v1.ao.UserEntityManager;
import com.solmeno.plugin.confluence.api.v1.ao.UserToLibraryEntity;
import com.solmeno.plugin.confluence.api.v1.customshapelibrary.CustomShapeComparator;
import com.solmeno.plugin.confluence.api.v1.customshapelibrary.CustomShapeLibraryException;
import com.solmeno.plugin.confluence.user.User;
import com.solmeno.plugin.confluence.user.UserManager;
import com.solmeno.shape.CustomShape;
import com.solmeno.shape.CustomShapeLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.java.ao.Query;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomShapeLibraryDAOActiveObjects implements CustomShapeLibraryDAO {

    private static final Logger logger = LoggerFactory.getLogger(CustomShapeLibraryDAOActiveObjects.class);

    /**
     * ao runs every query and transaction; contextPathHolder is used only to seed library keys in
     * generateCustomLibraryKey.
     */
    private final ActiveObjects ao;
    private final UserManager userManager;
    private final UserEntityManager userEntityManager;
    private final ContextPathHolder contextPathHolder;

    public CustomShapeLibraryDAOActiveObjects(ActiveObjects ao, UserManager userManager, UserEntityManager userEntityManager, ContextPathHolder contextPathHolder) {
        this.ao = ao;
        this.userManager = userManager;
        this.userEntityManager = userEntityManager;
        this.contextPathHolder = contextPathHolder;
    }

    @Override
    public CustomShapeLibrary get(final String key) {
        logger.debug("Get custom shape library:" + key);
        return ao.executeInTransaction(() -> {
            // Because of limit(1), if several rows share a UID only the first one the database
            // returns is used.
            CustomLibraryEntity[] libraryEntities = ao.find(CustomLibraryEntity.class, Query.select().where("UID = ?", key).limit(1));
            if (libraryEntities.length > 0) {
                CustomLibraryEntity libraryEntity = libraryEntities[0];
                CustomShapeLibrary library = new CustomShapeLibrary();
                library.setName(libraryEntity.getName());
                library.setUid(libraryEntity.getUid());
                library.setOwner(libraryEntity.getCreator().getName());
                library.setPermissions(libraryEntity.getPermissions());
                library.setEditable(isEditable(libraryEntity));
                library.setUserIsOwner(isUserOwner(libraryEntity));
                library.setFavorite(isFavorite(libraryEntity));
                library.setCreateDate(libraryEntity.getCreateDate());
                library.setModifyDate(libraryEntity.getModifyDate());
                List<CustomShape> customShapes = new ArrayList<>();
                CustomShapeEntity[] shapes = libraryEntity.getShapes();
                // sort the shapes into their stored order
                Arrays.sort(shapes, new CustomShapeComparator());
                for (CustomShapeEntity shapeEntity : shapes) {
                    CustomShape shape = new CustomShape();
                    shape.setData(shapeEntity.getData());
                    shape.setName(shapeEntity.getName());
                    shape.setUid(shapeEntity.getUid());
                    shape.setThumbnail(shapeEntity.getThumbnail());
                    customShapes.add(shape);
                }
                library.setShapes(customShapes);
                return library;
            } else {
                logger.warn("No Custom Shape Library for key:" + key);
                return null;
            }
        });
    }

    //gets the library, but not the associated shapes
    @Override
    public CustomShapeLibrary getShallowObject(final String key) {
        logger.debug("Get shallow custom shape library:" + key);
        return ao.executeInTransaction(() -> {
            CustomLibraryEntity[] libraryEntities = ao.find(CustomLibraryEntity.class, Query.select().where("UID = ?", key).limit(1));
            if (libraryEntities.length > 0) {
                CustomLibraryEntity libraryEntity = libraryEntities[0];
                CustomShapeLibrary library = new CustomShapeLibrary();
                library.setName(libraryEntity.getName());
                library.setUid(libraryEntity.getUid());
                library.setOwner(libraryEntity.getCreator().getName());
                library.setEditable(isEditable(libraryEntity));
                library.setUserIsOwner(isUserOwner(libraryEntity));
                library.setFavorite(isFavorite(libraryEntity));
                library.setPermissions(libraryEntity.getPermissions());
                library.setCreateDate(libraryEntity.getCreateDate());
                library.setModifyDate(libraryEntity.getModifyDate());
                // Shapes are set to null rather than an empty list, which tells a shallow result
                // apart from a library that really has no shapes.
                library.setShapes(null);
                return library;
            } else {
                logger.warn("No Custom Shape Library for key:" + key);
                return null;
            }
        });
    }

    @Override
    public List<CustomShapeLibrary> getFavoriteLibraries(final Integer limit, final Integer offset) {
        logger.debug("Get Favorite Libraries");
        return ao.executeInTransaction(new TransactionCallback<List<CustomShapeLibrary>>() {
            // The list is a field of the anonymous callback, and a new callback is built on each
            // call, so results never carry over between calls.
            final List<CustomShapeLibrary> libraries = new ArrayList<>();

            @Override
            public List<CustomShapeLibrary> doInTransaction() {
                UserEntity userEntity = userEntityManager.getUserEntityFrom(getCurrentUser());
                if (userEntity != null) {
                    CustomLibraryEntity[] favoriteLibraries = userEntity.getFavoriteLibraries();
                    for (int i = offset; i < favoriteLibraries.length && libraries.size() < limit; i++) { //iterate through user's favorites
                        CustomLibraryEntity libraryEntity = favoriteLibraries[i];
                        CustomShapeLibrary library = new CustomShapeLibrary();
                        library.setName(libraryEntity.getName());
                        library.setUid(libraryEntity.getUid());
                        library.setOwner(libraryEntity.getCreator().getName());
                        library.setEditable(isEditable(libraryEntity));
                        library.setUserIsOwner(isUserOwner(libraryEntity));
                        library.setFavorite(true);
                        library.setPermissions(libraryEntity.getPermissions());
                        library.setCreateDate(libraryEntity.getCreateDate());
                        library.setModifyDate(libraryEntity.getModifyDate());
                        library.setShapes(null);
                        libraries.add(library);
                    }
                }
                return libraries;
            }
        });
    }

    @Override
    public List<CustomShapeLibrary> getRecentLibraries(final Integer limit, final Integer offset) {
        logger.debug("Get Recent Libraries");
        return ao.executeInTransaction(new TransactionCallback<List<CustomShapeLibrary>>() {
            final List<CustomShapeLibrary> libraries = new ArrayList<>();

            @Override
            public List<CustomShapeLibrary> doInTransaction() {
                CustomLibraryEntity[] libraryEntities = ao.find(CustomLibraryEntity.class, Query.select()
                        .order("MODIFY_DATE DESC").limit(limit).offset(offset));
                for (CustomLibraryEntity libraryEntity : libraryEntities) {
                    CustomShapeLibrary library = new CustomShapeLibrary();
                    library.setName(libraryEntity.getName());
                    library.setUid(libraryEntity.getUid());
                    library.setOwner(libraryEntity.getCreator().getName());
                    library.setEditable(isEditable(libraryEntity));
                    library.setUserIsOwner(isUserOwner(libraryEntity));
                    library.setFavorite(isFavorite(libraryEntity));
                    library.setPermissions(libraryEntity.getPermissions());
                    library.setCreateDate(libraryEntity.getCreateDate());
                    library.setModifyDate(libraryEntity.getModifyDate());
                    library.setShapes(null);
                    libraries.add(library);
                }
                return libraries;
            }
        });
    }

    @Override
    public void remove(final String key) {
        logger.debug("Remove Library: " + key);
        ao.executeInTransaction(() -> {
            if (userManager.getCurrentUser().isAnonymous()) {
                throw new CustomShapeLibraryException("Anonymous cannot delete shape libraries");
            }
            CustomLibraryEntity[] libraryEntities = ao.find(CustomLibraryEntity.class, Query.select().where("UID = ?", key).limit(1));
            if (libraryEntities != null && libraryEntities.length > 0) {
                if (!isEditable(libraryEntities[0])) {
                    throw new CustomShapeLibraryException("User doesn't have permission to remove library");
                }
                ao.delete(libraryEntities[0].getShapes());
                UserToLibraryEntity[] favorites = ao.find(UserToLibraryEntity.class, Query.select().where("CUSTOM_LIBRARY_ID = ?", libraryEntities[0].getID()));
                ao.delete(favorites);
                ao.delete(libraryEntities[0]);
            }
            return null;
        });
    }

    @Override
    public CustomShapeLibrary create(final CustomShapeLibrary library) {
        logger.debug("Create Library: " + library.getUid());
        return ao.executeInTransaction(() -> {
            CustomLibraryEntity libraryEntity = ao.create(CustomLibraryEntity.class);
            User user = userManager.getCurrentUser();
            if (user.isAnonymous()) {
                throw new CustomShapeLibraryException("Anonymous cannot create custom shape libraries");
            } else {
                UserEntity entity = userEntityManager.getUserEntityFrom(getCurrentUser());
                if (entity == null || entity.getKey() == null || entity.getKey() == null) {
                    throw new CustomShapeLibraryException("Failed to create user entity " + entity);
                }
                libraryEntity.setCreator(entity);
            }
            if (isNameValid(library.getName())) {
                // The stored name is trimmed, matching the trimmed length that isNameValid
                // checked.
                libraryEntity.setName(library.getName().trim());
            } else {
                throw new CustomShapeLibraryException("Name is not acceptable for custom shape library: " + library.getName());
            }
            libraryEntity.setPermissions(getDefaultPermission(library));

            // The UID is derived from the entity ID, so it can only be set after ao.create has
            // assigned that ID.
            libraryEntity.setUid(generateCustomLibraryKey(libraryEntity.getID()));
            Date createDate = new Date();
            libraryEntity.setCreateDate(createDate);
            libraryEntity.setModifyDate(createDate);

            //values for the library metadata
            library.setUid(libraryEntity.getUid());
            library.setPermissions(libraryEntity.getPermissions());
            library.setEditable(true);
            library.setUserIsOwner(true);
            library.setFavorite(true);

            //now that we have the metadata for this library set, persist it
            libraryEntity.save();

            //natively "favorite" the library that we just created
            addFavorite(libraryEntity.getUid());

            for (int i = 0; i < library.getShapes().size(); i++) {
                CustomShape customShape = library.getShapes().get(i);
                CustomShapeEntity customShapeEntity = ao.create(CustomShapeEntity.class);
                customShapeEntity.setUid(customShape.getUid());
                customShapeEntity.setData(customShape.getData());
                customShapeEntity.setThumbnail(customShape.getThumbnail());
                customShapeEntity.setName(customShape.getName());
                customShapeEntity.setHash(getShapeHash(customShape));
                customShapeEntity.setCustomLibrary(libraryEntity);
                //add a numeric order to preserve order
                customShapeEntity.setOrder(i);
                customShapeEntity.save();
            }
            return library;
        });
    }

    @Override
    public CustomShapeLibrary update(final CustomShapeLibrary library) {
        logger.debug("Update Library: " + library.getUid());
        return ao.executeInTransaction(() -> {
            CustomLibraryEntity[] libraryEntities = ao.find(CustomLibraryEntity.class, Query.select().where("UID = ?", library.getUid()).limit(1));
            if (userManager.getCurrentUser().isAnonymous()) {
                throw new CustomShapeLibraryException("You do not have permission to update this library.");
            }
            if (!isNameValid(library.getName())) {
                throw new CustomShapeLibraryException("Name is not acceptable for custom shape library: " + library.getName());
            }

            if (libraryEntities.length > 0) {
                CustomLibraryEntity libraryEntity = libraryEntities[0];
                if (isEditable(libraryEntity)) {
                    Date date = new Date();
                    libraryEntity.setName(library.getName());
                    libraryEntity.setModifyDate(date);
                    libraryEntity.setPermissions(getDefaultPermission(library));

                    //shapes
                    CustomShapeEntity[] shapes = libraryEntity.getShapes();
                    // compliment starts as every existing shape; each matched shape is taken out,
                    // so whatever remains after the loop is absent from the incoming list.
                    List<CustomShapeEntity> compliment = new ArrayList<>();
                    // Keyed by stored hash; if two existing shapes share a hash, the later one
                    // replaces the earlier in the map, so only that one can be matched and the
                    // other stays in compliment.
                    Map<String, CustomShapeEntity> map = new HashMap<>();
                    for (CustomShapeEntity shape : shapes) {
                        compliment.add(shape);
                        map.put(shape.getHash(), shape);
                    }
                    //for each element, if the sha exists, simply update the name, order. If not, create the shape.
                    //delete any shape not represented by one of the updated shapes (the compliment set)
                    for (int i = 0; i < library.getShapes().size(); i++) {
                        CustomShape customShape = library.getShapes().get(i);
                        String hash = getShapeHash(customShape);
                        // Matching uses the hash of the shape data, so a shape with unchanged data
                        // keeps its row, uid, data and thumbnail, and only its name and order
                        // change. For example, incoming [B, A] against stored A with order 0 and B
                        // with order 1 just swaps the two order values. A shape whose data changed
                        // misses the map, gets a new row, and its old row is deleted below.
                        CustomShapeEntity customShapeEntity = map.get(hash);
                        if (customShapeEntity != null) {
                            //update
                            //the uid of an existing shape is never updated
                            compliment.remove(customShapeEntity);
                            customShapeEntity.setName(customShape.getName());
                        } else {
                            //create
                            customShapeEntity = ao.create(CustomShapeEntity.class);
                            customShapeEntity.setUid(customShape.getUid());
                            customShapeEntity.setData(customShape.getData());
                            customShapeEntity.setThumbnail(customShape.getThumbnail());
                            customShapeEntity.setName(customShape.getName());
                            // This is the same SHA-256 of the data that getShapeHash produces, so
                            // this row can be matched on the next update.
                            customShapeEntity.setHash(DigestUtils.sha256Hex(customShape.getData()));
                            customShapeEntity.setCustomLibrary(libraryEntity);
                        }
                        //always set order and save
                        customShapeEntity.setOrder(i);
                        customShapeEntity.save();
                    }
                    if (compliment.size() > 0) { //remove all shapes that were not repeated and thus not in this library
                        // Deleting only after the loop means that any shape matched anywhere in
                        // the incoming list is kept.
                        ao.delete(compliment.toArray(new CustomShapeEntity[compliment.size()]));
                    }

                    libraryEntity.save();
                    //values for the library metadata
                    library.setPermissions(libraryEntity.getPermissions());
                    library.setEditable(isEditable(libraryEntity));
                    library.setUserIsOwner(isUserOwner(libraryEntity));
                    library.setFavorite(isFavorite(libraryEntity));
                    return library;
                } else {
                    throw new CustomShapeLibraryException("User does not have permission to edit this library");
                }
            } else {
                logger.warn("No Custom Shape Library for key:" + library.getUid());
                return null;
            }
        });
    }

    //return whether this user has favorited this library
    private boolean isFavorite(final CustomLibraryEntity library) {
        // Anonymous or unknown users, which give a null user entity, are never favorites. Any
        // count above zero means favorite, so duplicate link rows still give true.
        return ao.executeInTransaction(() -> {
            UserEntity userEntity = userEntityManager.getUserEntityFrom(getCurrentUser());
            if (userEntity != null) {
                //check the library count
                int size = ao.count(UserToLibraryEntity.class, Query.select().where("CUSTOM_LIBRARY_ID = ? AND USER_ID = ?", library.getID(), userEntity.getID()));
                return size > 0;
            }
            return false;
        });
    }


    @Override
    public void addFavorite(final String libraryKey) {
        logger.debug("Add Favorite: " + libraryKey);
        ao.executeInTransaction(() -> {
            UserEntity userEntity = userEntityManager.getUserEntityFrom(getCurrentUser());
            if (userEntity == null) {
                throw new CustomShapeLibraryException("Anonymous cannot add favorite Custom Library");
            }
            CustomLibraryEntity[] libraries = ao.find(CustomLibraryEntity.class, Query.select().where("UID = ?", libraryKey).limit(1));
            if (libraries.length > 0) {
                UserToLibraryEntity userToLibraryEntity = ao.create(UserToLibraryEntity.class);
                userToLibraryEntity.setCustomLibrary(libraries[0]);
                userToLibraryEntity.setUser(userEntity);
                userToLibraryEntity.save();
            }
            return null;
        });
    }

    @Override
    public void removeFavorite(final String libraryKey) {
        logger.debug("Remove Favorite: " + libraryKey);
        ao.executeInTransaction(() -> {
            UserEntity userEntity = userEntityManager.getUserEntityFrom(getCurrentUser());
            CustomLibraryEntity[] libraryEntities = ao.find(CustomLibraryEntity.class, Query.select().where("UID = ?", libraryKey).limit(1));
            if (userEntity == null) {
                throw new CustomShapeLibraryException("Anonymous cannot add favorite Custom Library");
            }
            if (libraryEntities.length > 0) {
                UserToLibraryEntity[] userToLibraryEntity = ao.find(UserToLibraryEntity.class, Query.select().where("CUSTOM_LIBRARY_ID = ? AND USER_ID = ?", libraryEntities[0].getID(), userEntity.getID()).limit(1));
                if (userToLibraryEntity != null && userToLibraryEntity.length > 0) {
                    ao.delete(userToLibraryEntity[0]);
                }
            }
            return null;
        });
    }

    /**
     * Accepts a name whose trimmed length is 1 to 126 characters; null, blank or longer names
     * fail. For example, "  Flow  " trims to 4 characters and passes.
     */
    private boolean isNameValid(String name) {
        if (name != null) {
            name = name.trim();
            return name.length() > 0 && name.length() < 127;
        }
        return false;
    }

    /**
     * Keeps the requested permission only if it equals the EVERYONE or OWNER value; null or any
     * other string becomes EVERYONE.
     */
    private String getDefaultPermission(CustomShapeLibrary library) {
        //Default is "Everyone"
        String permissions = library.getPermissions();
        if (permissions == null ||
                (!permissions.equals(CustomLibraryPermissions.EVERYONE.getValue()) &&
                        !permissions.equals(CustomLibraryPermissions.OWNER.getValue()))) {
            permissions = CustomLibraryPermissions.EVERYONE.getValue();
        }
        return permissions;
    }

    /**
     * Any signed-in user may edit a library whose permission is EVERYONE; otherwise only the user
     * whose key matches the creator's key may. Anonymous users can never edit.
     */
    private boolean isEditable(CustomLibraryEntity library) {
        User user = userManager.getCurrentUser();
        return !user.isAnonymous() && (library.getPermissions().equals(CustomLibraryPermissions.EVERYONE.getValue()) ||
                library.getCreator().getKey().equals(user.getKey()));
    }

    /**
     * True only when the current user is signed in and their key equals the creator's key,
     * whatever the permission setting.
     */
    private boolean isUserOwner(CustomLibraryEntity library) {
        User user = userManager.getCurrentUser();
        return !user.isAnonymous() && user.getKey().equals(library.getCreator().getKey());
    }

    private User getCurrentUser() {
        return userManager.getCurrentUser();
    }

    @Override
    public Integer getShapeCount() {
        return ao.executeInTransaction(() -> {
            return ao.count(CustomShapeEntity.class);
        });
    }

    @Override
    public Integer getLibraryCount() {
        return ao.executeInTransaction(() -> {
            return ao.count(CustomLibraryEntity.class);
        });
    }

    @Override
    public Integer getFavoriteCount() {
        return ao.executeInTransaction(() -> {
            return ao.count(UserToLibraryEntity.class);
        });
    }

    /**
     * A shape is identified only by the SHA-256 hex of its data, so two shapes with identical data
     * but different names get the same hash.
     */
    public String getShapeHash(final CustomShape shape) {
        return DigestUtils.sha256Hex(shape.getData());
    }

    /**
     * Builds the library UID from a fixed prefix followed by the SHA-256 hex of the context path,
     * "|" and the entity ID. The same ID on the same context path always yields the same key, and
     * different IDs give different hash inputs.
     */
    public String generateCustomLibraryKey(final Integer index) {
        //should be deterministic on this specific instance
        String baseUrl = contextPathHolder.getContextPath();
        return "com.solmeno.custom.confluence." + DigestUtils.sha256Hex(baseUrl + "|" + index);
    }
}
