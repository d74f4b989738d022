// Stands in for the host's core.bean.EntityObject: only the members the plug-in calls.
package com.atlassian.core.bean;

import java.util.Date;

public class EntityObject implements Cloneable {
    private long id;
    private final Date creationDate = new Date();
    private Date lastModificationDate = creationDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Date getLastModificationDate() {
        return lastModificationDate;
    }

    public void setLastModificationDate(Date lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
