// Stands in for the host's sal.api.transaction.TransactionTemplate: only the members the plug-in calls.
package com.atlassian.sal.api.transaction;

public interface TransactionTemplate {
    <T> T execute(TransactionCallback<T> callback);
}
