/*
 * Runnable posted to a store's worker thread. It asks the store for the package matching the cache
 * key and adds the captured event to it, so both the lookup and the insertion happen on the worker
 * thread.
 */
package com.leo.stat.internal;

class PutEventTask implements Runnable {
	final String eventCacheKey;
	final StatPackage.StatEvent event;
	final int profileType;
	final String profileName;
	final DataStore owner;

	PutEventTask(DataStore owner, String eventCacheKey, StatPackage.StatEvent event, int profileType, String profileName) {
		this.owner = owner;
		this.eventCacheKey = eventCacheKey;
		this.event = event;
		this.profileType = profileType;
		this.profileName = profileName;
	}

	@Override
	public void run() {
		owner.putEvent(owner.createEventCache(eventCacheKey), event, profileType, profileName);
	}
}
