/*
 * Update outcomes; CheckForUpdateTask returns UP_TO_DATE, UPDATE or FAILED.
 */
package com.cymefen.warsh.updater;

public enum UpdateStatus {
	UP_TO_DATE,
	UPDATE,
	COMPLETED,
	FAILED
}
