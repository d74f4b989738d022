// Stands in for the host's sal.api.transaction.TransactionCallback: only the members the plug-in calls.
package com.atlassian.sal.api.transaction;

@FunctionalInterface
public interface TransactionCallback<T> {
    T doInTransaction();
}
