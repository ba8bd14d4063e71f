/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dorvira.example.task;

class TaskMarker {
}
