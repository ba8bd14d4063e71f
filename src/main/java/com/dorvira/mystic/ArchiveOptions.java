package com.dorvira.mystic;

/**
 * Declares no methods; instances are handed as they are to the native initialize.
 */
public interface ArchiveOptions {
}
