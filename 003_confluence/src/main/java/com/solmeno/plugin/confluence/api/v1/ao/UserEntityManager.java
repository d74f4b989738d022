/*
 * Turns a platform user into its persisted UserEntity record.
 */
package com.solmeno.plugin.confluence.api.v1.ao;

import com.solmeno.plugin.confluence.user.User;

public interface UserEntityManager {

    UserEntity getUserEntityFrom(User user);

}
