/*
 * Opens an email composer for the product-info screen when its view is clicked. If the apps that
 * can handle the email intent include one specific package, the intent goes straight to it;
 * otherwise the user picks from a chooser.
 */
package com.pelbetor.unziptoolextrator;

import android.content.Intent;
import android.view.View;

import java.util.Iterator;

class SendEmailClickListener implements View.OnClickListener {

	final ProductInfoActivity activity;
	SendEmailClickListener(ProductInfoActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		try
		{
			boolean detected = false;
			
			Intent emailIntent = activity.buildEmailIntent();					
			
			Iterator<String> it = activity.queryEmailApps(emailIntent).iterator();
			while(it.hasNext())
			{
				// The package name is compared case-insensitively, and the search stops at the
				// first match.
				if(it.next().equalsIgnoreCase("com.google.android.gm"))
				{
					detected = true;
					break;
				}
			}
			
			if(detected)
			{
				// Restricting the intent to that package skips the chooser.
				emailIntent.setPackage("com.google.android.gm");
				activity.startActivity(emailIntent);
			}
			else
			{
				// With no match, a chooser titled from a string resource lists every app that can
				// handle the intent.
				activity.startActivity(Intent.createChooser(emailIntent, 
					activity.getString(R.string.email_app_select)));
			}
		}
		catch(Exception ex)
		{
		}
	}
}
