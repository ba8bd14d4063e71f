/*
 * Interface for an object that holds one FileOperation and reports whether it has one.
 */
package com.dorvira.example.control;

import com.dorvira.example.data.FileOperation;

public interface ItemHolder {
	void setItem(FileOperation item);

	boolean hasItem();

	FileOperation getItem();
}
