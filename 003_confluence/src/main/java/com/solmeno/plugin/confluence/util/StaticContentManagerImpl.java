/*
 * Keeps removed-attachment records and a completion flag in Active Objects tables. Each
 * removeAttachment call inserts one StaticContentRemoved row with the attachment and page details,
 * inside a transaction. getAttachmentCount and getStaticContentListings read those rows with
 * unfiltered queries. The state is stored as StaticContentState rows: setFinished inserts one, and
 * getState reads the first one or reports "UNFINISHED" when the table is empty.
 */
package com.solmeno.plugin.confluence.util;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.solmeno.plugin.confluence.api.v1.ao.StaticContentRemoved;
import com.solmeno.plugin.confluence.api.v1.ao.StaticContentState;

import net.java.ao.Query;

public class StaticContentManagerImpl implements StaticContentManager {

	private ActiveObjects ao;

	public StaticContentManagerImpl(ActiveObjects ao) {
		this.ao = ao;
	}

	@Override
	public int getAttachmentCount() {

		Query query = Query.select();
		return ao.count(StaticContentRemoved.class, query);
	}

	@Override
	public StaticContentRemoved[] getStaticContentListings(int offset, int limit) {

		// No ordering is set, so with offset 20 and limit 10 the ten rows returned follow whatever
		// order the database yields.
		Query query = Query.select().limit(limit).offset(offset);
		return ao.find(StaticContentRemoved.class, query);
	}

	@Override
	public void removeAttachment(final String attId, final String attName, final String pageName, final String spaceName) {

		ao.executeInTransaction(
			new TransactionCallback<Void>() {
				@Override
				public Void doInTransaction() {
					try {
						StaticContentRemoved newEntry = ao.create(StaticContentRemoved.class);

						newEntry.setAttachmentName(attName);
						newEntry.setAttachmentId(attId);
						newEntry.setPageName(pageName);
						newEntry.setSpaceName(spaceName);
						newEntry.save();
					} catch (Exception e) {
						System.out.println("ops " + e.getMessage());
					}
					return null;
				}

			}
		);
	}

	@Override
	public String getState() {

		final String finished = "FINISHED";
		String state = ao.executeInTransaction(
			new TransactionCallback<String>() {
				@Override
				public String doInTransaction() {

					StaticContentState[] state = ao.find(StaticContentState.class, Query.select());
					if (state.length > 0) {
						// Only the first row found is read; repeated setFinished calls add further
						// rows that are ignored here.
						return state[0].getState();
					} else {
						return "UNFINISHED";
					}
				}
			}
		);

		return state;
	}

	@Override
	public void setFinished() {

		final String finished = "FINISHED";
		ao.executeInTransaction(
				new TransactionCallback<Void>() {
					@Override
					public Void doInTransaction() {

						// Inserts a new row on every call instead of updating an existing one.
						StaticContentState state = ao.create(StaticContentState.class);
						state.setState(finished);
						state.save();
						return null;
					}
				}
		);
	}
}
