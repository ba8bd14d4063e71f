/*
 * Declares no members, and final prevents subclassing.
 */
package com.dorvira.vvave;

public final class AttrIds {
}
