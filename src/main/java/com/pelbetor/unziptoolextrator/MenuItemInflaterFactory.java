/*
 * A LayoutInflater factory that intercepts one framework menu item view. It builds the view
 * through a cached reflective constructor and queues a background replacement for it. For any
 * other tag, or on any reflection failure, it returns null, so the inflater creates the view in
 * its usual way.
 */
package com.pelbetor.unziptoolextrator;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

class MenuItemInflaterFactory implements LayoutInflater.Factory {

	final MainActivity activity;
	MenuItemInflaterFactory(MainActivity activity)
	{
		this.activity = activity;
	}
	
	// Builds the internal options menu item view reflectively so its background can be replaced.
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		View view = null;
		
		if(name.equalsIgnoreCase("com.android.internal.view.menu.ListMenuItemView"))
		{
			// The class and constructor are cached in static MainActivity fields, so the lookup
			// happens once per process. Lookup failures are swallowed and leave the cache null.
			if(MainActivity.fragmentClassCache == null)
			{
				try {
					MainActivity.fragmentClassCache = activity.getClassLoader().loadClass(name);
				} catch (ClassNotFoundException e) {
				}
			}
				
			if(MainActivity.fragmentClassCache != null) 
			{
				if(MainActivity.fragmentConstructorCache == null)
				{
					try {
						// constructorArgTypes must describe a (Context, AttributeSet) constructor
						// to match the params passed to newInstance below.
						MainActivity.fragmentConstructorCache = MainActivity.fragmentClassCache.getConstructor(MainActivity.constructorArgTypes);
					} catch (Exception e) {
					}
				}
				if(MainActivity.fragmentConstructorCache != null)
				{
					try {
						Object [] params = {context, attrs};
						view = (View)MainActivity.fragmentConstructorCache.newInstance(params);
	                    if(view == null)
	                    	return view; 

					} catch (Exception e) {
						return view;
					}
					// The no-argument Handler binds to the calling thread's Looper, so the
					// background is set later on the inflating thread.
					Handler resHandler = new Handler();
					resHandler.post(new MenuItemBackgroundSetter(this, view));
				}
			}
		}
		
		return view;
	}
}
