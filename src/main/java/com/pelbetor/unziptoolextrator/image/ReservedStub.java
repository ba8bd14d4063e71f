/*
 * Empty package-private class with no members or behavior.
 */
package com.pelbetor.unziptoolextrator.image;

class ReservedStub {
}
