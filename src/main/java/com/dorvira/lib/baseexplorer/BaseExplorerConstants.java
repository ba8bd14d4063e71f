/*
 * Final class with no constants or other members.
 */
package com.dorvira.lib.baseexplorer;

public final class BaseExplorerConstants {
}
