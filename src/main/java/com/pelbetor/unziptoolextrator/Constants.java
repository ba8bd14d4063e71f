/*
 * An empty final class that declares no fields or methods.
 */
package com.pelbetor.unziptoolextrator;

public final class Constants {
}
