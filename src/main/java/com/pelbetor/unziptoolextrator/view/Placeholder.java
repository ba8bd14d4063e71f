/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.pelbetor.unziptoolextrator.view;

class Placeholder {}
