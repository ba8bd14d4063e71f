/*
 * Declares one yes-or-no check, canPerform, for an implementer to answer.
 */
package com.pelbetor.unziptoolextrator.view;

public interface ClickInterceptor
{
	public boolean canPerform();
}
