/*
 * Value key made of a name and a size, for use in hash-based collections. Two keys are equal only
 * when both fields match, and a null name is handled on both sides.
 */
package com.dorvira.example.data;

public class NameSizeKey {
    public String name;
    public long size;

    public NameSizeKey(String name, long size) {
        this.name = name;
        this.size = size;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        // Folds the upper 32 bits of the long size into the lower ones so both halves affect the
        // hash.
        result = prime * result + (int) (size ^ (size >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class check, so a subclass instance never equals a plain NameSizeKey.
        if (getClass() != obj.getClass())
            return false;
        NameSizeKey other = (NameSizeKey) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (size != other.size)
            return false;
        return true;
    }
}
