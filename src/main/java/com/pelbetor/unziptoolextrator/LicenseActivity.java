/*
 * Shows the license, unrar and LGPL texts from the app's assets in one TextView, with an up button
 * that closes the screen. Each text comes from readAssetText, so an unreadable asset adds an empty
 * string instead of an error.
 */
package com.pelbetor.unziptoolextrator;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.IoUtils;
import com.zig.A;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LicenseActivity extends BaseActivity
{
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		A.f( this );
		
		setContentView( R.layout.activity_license );

		TextView textView = (TextView) findViewById( R.id.license );
		String license = readAssetText( getString( R.string.license_file ) );
		String faq = readAssetText( "unrar.txt" );
		String lgpl = readAssetText( "LGPL.txt" );

		// Each text already ends in "\n", so the added "\n\n" leaves two blank lines between
		// texts.
		textView.setText( license + "\n\n" + faq + "\n\n" + lgpl );

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled( false );
		actionBar.setDisplayHomeAsUpEnabled( true );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch ( item.getItemId() )
		{
			case android.R.id.home :
				finish();
				return true;
			default :
				return super.onOptionsItemSelected( item );
		}
	}

	/**
	 * Returns the asset's text with every line ending in "\n". On IOException it returns what was
	 * read so far, possibly "". IoUtils.closeSilently runs in finally even if open failed and reader is still null.
	 */
	public String readAssetText( String fileName )
	{
		BufferedReader reader = null;
		StringBuilder buf = new StringBuilder();

		try
		{
			reader = new BufferedReader( new InputStreamReader( this.getAssets().open( fileName ) ) );

			String line = reader.readLine();
			while ( line != null )
			{
				// readLine drops "\r\n", "\r" or "\n", so every line ending becomes "\n".
				buf.append( line );
				buf.append( "\n" );
				line = reader.readLine();
			}
		}
	
		catch ( IOException e )
		{
		}
		finally
		{
			IoUtils.closeSilently( reader );
		}

		return buf.toString();
	}

	@Override
	protected String getLogTag()
	{
		return "LicenseActivity";
	}
}
