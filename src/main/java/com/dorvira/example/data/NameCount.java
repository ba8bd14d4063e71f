/*
 * Value pair of a name and a count, with equals and hashCode both built from the same two fields.
 */
package com.dorvira.example.data;

public class NameCount {
	public String name;
	public int count;
	final int hashMultiplier = 31;

	public NameCount(String name, int count) {
		this.name = name;
		this.count = count;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof NameCount == false) {
			return false;
		}

		NameCount other = (NameCount) object;

		// Names are compared with compareTo, so a null name on either side throws
		// NullPointerException.
		if (this.count == other.count && this.name.compareTo(other.name) == 0) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		// For example, name "a" (hash 97) with count 2 gives 97*31+2 = 3009. Equal objects get
		// equal hashes.
		return this.name.hashCode() * hashMultiplier + this.count;
	}

	public String toString() {
		return name + "- " + count;
	}
}
