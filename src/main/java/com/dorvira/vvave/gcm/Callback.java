/*
 * Serializable single-method action, so an Intent extra can carry it.
 */
package com.dorvira.vvave.gcm;

import java.io.Serializable;

public interface Callback extends Serializable {
    public void fire();
}
