/*
 * Four constants with no fields; reordering them changes ordinal() and compareTo results.
 */
package com.apps.ondemand.app.data.models;

public enum ServiceStateEnum
{
	UNSELECTED,
	SELECTED,
	SAVED,
	EDIT
}
