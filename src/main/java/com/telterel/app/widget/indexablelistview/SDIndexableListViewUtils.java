/*
 * Declares an empty class with no fields or methods.
 */
package com.telterel.app.widget.indexablelistview;

public class SDIndexableListViewUtils
{
}
