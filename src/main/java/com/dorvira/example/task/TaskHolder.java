/*
 * Package-private class with no members or behaviour.
 */
package com.dorvira.example.task;

class TaskHolder {
}
