/*
 * Resolves Confluence users into the plugin's own ConfluenceUser objects for the UserManager
 * interface. getCurrentUser reads the user bound to the current thread and looks that user up
 * again by name. getUserByKey and getUserByName go straight to reflective lookups on the injected
 * UserAccessor. None of these public lookups returns null: a missing current user or any failure
 * during reflection yields the fixed anonymous user.
 */
package com.solmeno.plugin.confluence.user;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;

import java.lang.reflect.Method;
import java.util.Objects;

public class ConfluenceUserManager implements UserManager {

    /**
     * Set once by the constructor; the reflective lookups find methods on its runtime class, not
     * on the declared UserAccessor type.
     */
    private UserAccessor userAccessor;

    public ConfluenceUserManager(UserAccessor userAccessor){
        this.userAccessor = userAccessor;
    }

    /**
     * Builds the fallback user with name, key and full name all set to "anonymous". A fresh object
     * is made on each call, so no caller shares or changes another's instance.
     */
    private ConfluenceUser createAnonUser(){
        ConfluenceUser anonUser = new ConfluenceUser();
        anonUser.setEmail("dev@null.com");
        anonUser.setName("anonymous");
        anonUser.setKey("anonymous");
        anonUser.setFullName("anonymous");
        return anonUser;
    }

    /**
     * Uses the old user's name as the key too, and returns the anonymous user for a null input.
     */
    private ConfluenceUser createOldConfluenceUser(com.atlassian.user.User oldUser){
        if (null == oldUser) return createAnonUser();

        ConfluenceUser user = new ConfluenceUser();
        user.setName(oldUser.getName());
        user.setKey(oldUser.getName());
        user.setEmail(oldUser.getEmail());
        user.setFullName(oldUser.getFullName());
        return user;
    }

    private ConfluenceUser createConfluenceUserFromName(String userName){
        ConfluenceUser user = new ConfluenceUser();
        try {
            // getUserByName is looked up by reflection, so it binds at run time rather than
            // compile time. Any exception falls through to the anonymous user: a missing method or a
            // null result. A null property is kept as null.
            Method getUserByNameMethod = userAccessor.getClass().getMethod("getUserByName", String.class);
            Object confluenceUser = getUserByNameMethod.invoke(userAccessor, userName);
            Class confluenceUserClass = confluenceUser.getClass();
            user.setKey(Objects.toString(confluenceUserClass.getMethod("getKey").invoke(confluenceUser), null));
            user.setEmail(Objects.toString(confluenceUserClass.getMethod("getEmail").invoke(confluenceUser), null));
            user.setName(Objects.toString(confluenceUserClass.getMethod("getName").invoke(confluenceUser), null));
            user.setFullName(Objects.toString(confluenceUserClass.getMethod("getFullName").invoke(confluenceUser), null));
        } catch (Exception e) {
            user = createAnonUser();
        }
        return user;
    }

    /**
     * Wraps the key string in a UserKey built by reflection and passes it to getUserByKey, found
     * the same way. Any failure, such as a missing class or method, a throwing call, or a null
     * user failing at getClass, replaces the whole result with the anonymous user, so a partly
     * filled user is never returned.
     */
    private ConfluenceUser createConfluenceUserFromKey(String key){
        ConfluenceUser user = new ConfluenceUser();
        try{
            Object userKey = Class.forName("com.atlassian.sal.api.user.UserKey").getConstructor(String.class).newInstance(key);
            Method getUserByKeyMethod = userAccessor.getClass().getMethod("getUserByKey", Class.forName("com.atlassian.sal.api.user.UserKey"));
            Object confluenceUser = getUserByKeyMethod.invoke(userAccessor, userKey);
            Class confluenceUserClass = confluenceUser.getClass();
            user.setKey(Objects.toString(confluenceUserClass.getMethod("getKey").invoke(confluenceUser), null));
            user.setEmail(Objects.toString(confluenceUserClass.getMethod("getEmail").invoke(confluenceUser), null));
            user.setName(Objects.toString(confluenceUserClass.getMethod("getName").invoke(confluenceUser), null));
            user.setFullName(Objects.toString(confluenceUserClass.getMethod("getFullName").invoke(confluenceUser), null));
        } catch (Exception e) {
            user = createAnonUser();
        }
        return user;
    }

    @Override
    public User getCurrentUser() {
        com.atlassian.user.User currentUser = AuthenticatedUserThreadLocal.get();
        if(currentUser == null){
            return createAnonUser();
        }
        // Looking the name up again through the accessor, rather than copying currentUser, gives
        // the accessor's key and details; a name it can't resolve ends as the anonymous user.
        return createConfluenceUserFromName(currentUser.getName());
    }

    @Override
    public User getUserByKey(String userKey){
        return createConfluenceUserFromKey(userKey);
    }

    @Override
    public User getUserByName(String userName) {
        return createConfluenceUserFromName(userName);
    }

}
