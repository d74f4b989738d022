// Stands in for the host's confluence.spaces.SpacesQuery: only the members the plug-in calls.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.user.ConfluenceUser;

public class SpacesQuery {
    private final SpaceType spaceType;
    private final ConfluenceUser user;
    private final String permission;

    private SpacesQuery(Builder builder) {
        this.spaceType = builder.spaceType;
        this.user = builder.user;
        this.permission = builder.permission;
    }

    public static Builder newQuery() {
        return new Builder();
    }

    public SpaceType getSpaceType() {
        return spaceType;
    }

    public ConfluenceUser getUser() {
        return user;
    }

    public String getPermission() {
        return permission;
    }

    public static class Builder {
        private SpaceType spaceType;
        private ConfluenceUser user;
        private String permission;

        public Builder withSpaceType(SpaceType spaceType) {
            this.spaceType = spaceType;
            return this;
        }

        public Builder forUser(ConfluenceUser user) {
            this.user = user;
            return this;
        }

        public Builder withPermission(String permission) {
            this.permission = permission;
            return this;
        }

        public SpacesQuery build() {
            return new SpacesQuery(this);
        }
    }
}
