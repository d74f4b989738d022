/*
 * Finds or creates the stored UserEntity for a logged-in user, and returns null for a null or
 * anonymous user. The lookup matches on either the user's key or the username. Rows still keyed by
 * username are therefore found, and then rekeyed in their own transaction. When nothing matches, a
 * new row is created in a transaction.
 */
package com.solmeno.plugin.confluence.api.v1.ao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.solmeno.plugin.confluence.user.User;

import net.java.ao.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserEntityManagerImpl implements UserEntityManager {

    private static final Logger logger = LoggerFactory.getLogger(UserEntityManagerImpl.class);

    private ActiveObjects ao;

    public UserEntityManagerImpl(ActiveObjects ao) {
        this.ao = ao;
    }

    @Override
    public UserEntity getUserEntityFrom(final User user) {
        if (user == null) {
            return null;
        } else if(!user.isAnonymous()){
            //look up by both the user key and the username to find entries that still need to be migrated
            UserEntity[] users = ao.find(UserEntity.class, Query.select().where("KEY = ? OR KEY = ?", user.getKey(), user.getName()).limit(1));
            if(users.length > 0) {
                UserEntity foundUser = users[0];

                //if the stored key still equals the username, migrate it to the user key
                if (foundUser.getKey().equals(foundUser.getName())) {
                    foundUser = migrateOldUser(user, foundUser);
                }

                return foundUser;
            } else {
                return createUserEntityFrom(user);
            }
        } else
            return null;
    }

    /**
     * Creates the row and fills in its key and name inside one ActiveObjects transaction, so the
     * save runs within that transaction.
     */
    private UserEntity createUserEntityFrom(final User user) {
        return ao.executeInTransaction(new TransactionCallback<UserEntity>() {
            @Override
            public UserEntity doInTransaction() {
                UserEntity entity = ao.create(UserEntity.class);
                entity.setKey(user.getKey());
                entity.setName(user.getName());
                entity.save();
                return entity;
            }
        });
    }

    /**
     * Overwrites only the key and leaves the stored name as it was.
     */
    private UserEntity migrateOldUser(final User user, final UserEntity updatedUser) {
        return ao.executeInTransaction(new TransactionCallback<UserEntity>() {
            @Override
            public UserEntity doInTransaction() {
                logger.debug("migrating user key to uuid from username");
                updatedUser.setKey(user.getKey());
                updatedUser.save();
                return updatedUser;
            }
        });
    }

}
