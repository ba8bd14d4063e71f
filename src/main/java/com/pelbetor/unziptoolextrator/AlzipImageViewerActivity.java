/*
 * Image viewer that shows pictures either from disk or straight out of an archive, on top of the
 * base viewer. For FileInfo items, full and scaled bitmaps are requested through the shared
 * ThumbnailExtractor queue and dropped from it when a page unloads; other items go to the base
 * loaders. The custom action bar's delete, save and export buttons lead to a confirmation dialog,
 * an extraction through ArchivePresenter, or a share chooser. Password, duplicate and progress
 * prompts are tagged dialog fragments, and readIntentExtras reattaches them to the task stored
 * under threadId after recreation. finish hands reserveDeleteNames and expiredPath back to the
 * caller.
 */
package com.pelbetor.unziptoolextrator;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelbetor.unziptoolextrator.compressdialog.PasswordDialogFragment;
import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.pelbetor.unziptoolextrator.image.ResizedExtractRequest;
import com.pelbetor.unziptoolextrator.image.ExtractRequest;
import com.pelbetor.unziptoolextrator.image.ThumbnailExtractor;
import com.pelbetor.unziptoolextrator.presenter.ArchivePresenter;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.data.TransferProgress;
import com.dorvira.example.data.TreeNode;
import com.dorvira.example.dialog.ButtonType;
import com.dorvira.example.dialog.CheckDialogFragment;
import com.dorvira.example.dialog.CheckDialogListener;
import com.dorvira.example.dialog.ConfirmListener;
import com.dorvira.example.dialog.DismissCallback;
import com.dorvira.example.dialog.DismissingListener;
import com.dorvira.example.dialog.MessageDialogFragment;
import com.dorvira.example.dialog.ProgressDialogFragment;
import com.dorvira.example.image.ExampleImageViewerActivity;
import com.dorvira.example.image.ImageLoader;
import com.dorvira.example.image.ThumbnailCallback;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;
import com.dorvira.lib.baseexplorer.b.Node;
import com.dorvira.lib.baseexplorer.c.BundleCallback;
import com.dorvira.lib.baseexplorer.c.ItemActionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class AlzipImageViewerActivity extends ExampleImageViewerActivity implements View.OnClickListener
{
	/**
	 * Buttons from the custom action bar view; saveButton is only shown and wired in archive mode.
	 */
	private ImageButton deleteButton;
	private ImageButton saveButton;
	private ImageButton exportButton;
	
	/**
	 * The "archive_info" intent extra, cast to FileInfo wherever it is read; it is null until
	 * readIntentExtras sets it, and when set it goes to ThumbnailExtractor as the current file.
	 */
	protected Parcelable archiveInfo;
	
	/**
	 * True when the first item lies inside an archive; then save is offered and save and export
	 * extract through taskRunner instead of using the file on disk.
	 */
	private boolean archiveMode;
	/**
	 * From the "archive_password" extra on first start or from saved state later; it is passed to
	 * every extraction and, for items with attributes, to ThumbnailExtractor.
	 */
	String password;
	/**
	 * Saved across recreation and returned under "expiredpath" in the result set by finish.
	 */
	String expiredPath;
	/**
	 * Saved across recreation; finish returns it as a String array only when it holds at least one
	 * name.
	 */
	ArrayList reserveDeleteNames;

	/**
	 * Created in readIntentExtras before restoreDialogs runs, because the restore methods look up
	 * the pending task through it.
	 */
	ArchivePresenter taskRunner;
	/**
	 * Id returned by taskRunner.extract. It is the key for setTask and getTask, so dialogs
	 * recreated after a restart reattach to the same task. It survives recreation through
	 * onSaveInstanceState.
	 */
	long threadId;
	/**
	 * Set in onDestroy so showPasswordDialog starts no fragment transaction on a destroyed
	 * activity.
	 */
	private boolean destroyed2;

	/**
	 * Each show method removes any fragment under its tag before adding a new one, so at most one
	 * dialog of each kind exists, and the restore methods find them by the same tags.
	 */
	private final String baseDialogTag = "base_dialog";
	private final String progressDialogTag = "progress_dialog";
	private final String checkDialogTag = "check_dialog";
	private final String passwordDialogTag = "password_dialog";
	
	/**
	 * Handed to ThumbnailExtractor.setSource and to every taskRunner.extract call.
	 */
	protected ItemActionListener passwordCallback = new ImageViewerActionListener( this );
	/**
	 * Attached to every progress dialog, including one found again after recreation.
	 */
	private DismissCallback progressListener = new ImageViewerDismissListener( this );

	/**
	 * Shows the selected item's name as both the action bar title and the activity title.
	 */
	@Override
	public void onSelect( int position )
	{
		super.onSelect( position );
		
		Node node = getItem( position );
		getActionBar().setTitle( node.getName() );
		setTitle( node.getName() );
	}

	@Override
	protected void loadImage( int position, final ThumbnailCallback callback )
	{
		final Node node = getItem( position );
		// Archive entries are extracted by index and tag on the shared extractor queue, and
		// ImageBitmapTask delivers the bitmap to callback; anything else uses the base loader.
		if ( node instanceof FileInfo )
		{
			ExtractRequest request = new ExtractRequest(( (FileInfo) node ).getIndex(), ( (FileInfo) node ).getTag(), new ImageBitmapTask( this, callback ) );
			ThumbnailExtractor.getInstance().enqueue( request );
		}
		else
		{
			super.loadImage( position, callback );
		}
	}
	
	@Override
	protected void loadImageScaled( int position, int width, int height, ThumbnailCallback callback )
	{
		Node node = getItem( position );
		// Same split as loadImage, with the target width and height passed to the extractor.
		if ( node instanceof FileInfo )
		{
			ResizedExtractRequest request = new ResizedExtractRequest( ( (FileInfo) node ).getIndex()
			, ( (FileInfo) node ).getTag(), width, height, new ImageBitmapTask( this, callback ) );
			ThumbnailExtractor.getInstance().enqueue( request );
		}
		else
		{
			super.loadImageScaled( position, width, height, callback );
		}
	}
	
	@Override
	protected void cacheBitmap( int position, Bitmap bitmap )
	{
		super.cacheBitmap( position, bitmap );
	}
	
	@Override
	protected void uncacheBitmap( int position, Bitmap bitmap )
	{
		super.uncacheBitmap( position, bitmap );
	}
	
	@Override
	protected void unloadImage( int position )
	{
		Node node = getItem( position );
		// For archive entries the queued request for that entry index is removed from the
		// extractor.
		if ( node instanceof FileInfo )
		{
			ThumbnailExtractor.getInstance().removeRequest( ( (FileInfo) node ).getIndex() );
		}
		else
		{
			super.unloadImage( position );
		}
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	
		// custom action bar with delete, export and save buttons

		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
			ActionBar.LayoutParams.WRAP_CONTENT,
			ActionBar.LayoutParams.WRAP_CONTENT,
			Gravity.RIGHT | Gravity.CENTER_VERTICAL );
		
		LinearLayout customActionBarView = (LinearLayout) View.inflate( this, R.layout.imageviwer_actionbar_view, null );
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled( false );
		actionBar.setDisplayHomeAsUpEnabled( true );
		actionBar.setCustomView( customActionBarView, layoutParams );
		actionBar.setDisplayShowCustomEnabled( true );
		
		deleteButton = (ImageButton) customActionBarView.findViewById( R.id.imageviwer_delete );
		deleteButton.setOnClickListener( this );
		// Delete is disabled for archives whose path ends in ".7z" in any case, e.g. "Photos.7Z"
		// is lowercased and matches.
		if ( archiveInfo != null )
		{
			FileInfo file = (FileInfo) archiveInfo;
			String path = file.getArchivePath();
			
			path = path.toLowerCase();
			if( path.endsWith( ".7z" ) )
			{
				deleteButton.setEnabled( false );
			}
		}
		exportButton = (ImageButton) customActionBarView.findViewById( R.id.imageviwer_export );
		exportButton.setOnClickListener( this );

		saveButton = (ImageButton) customActionBarView.findViewById( R.id.imageviwer_save );
		// Outside archive mode the save button is hidden and gets no click listener.
		if( archiveMode )
		{
			saveButton.setVisibility(View.VISIBLE);
			saveButton.setOnClickListener( this );
		}
		else
		{
			saveButton.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Runs only on recreation, from the end of readIntentExtras, so taskRunner, threadId and
	 * archive state are already set.
	 */
	protected void restoreDialogs( Bundle savedInstanceState )
	{
		restoreBaseDialog( savedInstanceState );
		restoreCheckDialog( savedInstanceState );
		restoreProgressDialog( savedInstanceState );
		restorePasswordDialog( savedInstanceState );
	}
	
	
	/**
	 * A message dialog found after recreation is detached from its listener and dismissed rather
	 * than kept.
	 */
	private void restoreBaseDialog( Bundle savedInstanceState )
	{
		MessageDialogFragment messageFrag = (MessageDialogFragment) getFragmentManager().findFragmentByTag( baseDialogTag );
		if ( messageFrag != null )
		{
			messageFrag.setListener( null );
			messageFrag.dismiss();
		}
	}
	
	
	/**
	 * A progress dialog found after recreation gets the current progressListener and is then
	 * dismissed.
	 */
	private void restoreProgressDialog( Bundle savedInstanceState )
	{
		ProgressDialogFragment progressFrag = (ProgressDialogFragment) getFragmentManager().findFragmentByTag( progressDialogTag );
		if ( progressFrag != null )
		{
			progressFrag.setListener( progressListener );
			progressFrag.dismiss();
		}
	}
	
	/**
	 * If the presenter still holds the task for threadId, the duplicate dialog stays and its
	 * answers go to that task. Otherwise it is dismissed and, when a position was saved,
	 * getZoomState starts the save extraction for that item again.
	 */
	private void restoreCheckDialog( final Bundle savedInstanceState )
	{
		CheckDialogFragment checkFrag = (CheckDialogFragment) getFragmentManager().findFragmentByTag( checkDialogTag );
		if ( checkFrag != null )
		{
			// task restore
			BundleCallback task = taskRunner.getTask( threadId );
			if ( task != null )
			{
				checkFrag.setListener( new QueryOptionListener( this, task ) );
			}
			else
			{
				checkFrag.setListener( new QueryOptionListener( this, null ) );
				
				checkFrag.dismiss();
				
				if ( savedInstanceState != null )
				{
					// -1 marks that no position was saved.
					int currentPosition = savedInstanceState.getInt( "currentPosition", -1 );
					if ( currentPosition != -1 )
					{
						getZoomState( currentPosition );
					}
				}
			}
		}
	}
	
	/**
	 * Keeps the password dialog if a task is waiting for it, first from the presenter under
	 * threadId and then from the thumbnail extractor; with neither, the dialog is dismissed.
	 */
	protected void restorePasswordDialog( Bundle savedInstanceState )
	{
		PasswordDialogFragment passwordFrag = (PasswordDialogFragment) getFragmentManager().findFragmentByTag( passwordDialogTag );
		if ( passwordFrag != null )
		{
			// task restore
			BundleCallback task = taskRunner.getTask( threadId );
			
			if ( task == null )
				task = ThumbnailExtractor.getInstance().getTask();
			
			if ( task != null )
			{
				passwordFrag.setListener( new PasswordDialogListener( this, task ) );
			}
			else
			{
				passwordFrag.setListener( new PasswordDialogListener( this, null ) );
				passwordFrag.dismiss();
			}
		}
	}
	
	/**
	 * Asks the media scanner to index the given paths; a null or empty array is ignored.
	 */
	protected void scanFiles( String[] fileList )
	{
		if ( fileList != null && fileList.length > 0 )
		{
			MediaScannerConnection.scanFile( this, fileList, null, null );
		}
	}
	
	/**
	 * These keys must match the ones read back in readIntentExtras.
	 */
	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		outState.putString( "password", password );
		outState.putString( "expiredpath", expiredPath );
		outState.putStringArrayList( "reservedeletenames", reserveDeleteNames );
		outState.putLong( "threadid", threadId );
		super.onSaveInstanceState( outState );
	}
	
	/**
	 * Besides the base start position, it builds the presenter, restores or initialises state,
	 * points ThumbnailExtractor at the archive and reattaches dialogs, in that order.
	 */
	@Override
	protected int readIntentExtras( Bundle savedInstanceState )
	{
		int startPosition = super.readIntentExtras( savedInstanceState );
		
		taskRunner = new ArchivePresenter();
		taskRunner.setCallback( new ImageViewerCallback( this ) );
	
		if ( savedInstanceState != null )
		{	
			// With the default, a missing or null saved password becomes "" rather than null.
			password = savedInstanceState.getString( "password", "" );
			expiredPath = savedInstanceState.getString( "expiredpath", expiredPath );
			reserveDeleteNames = savedInstanceState.getStringArrayList( "reservedeletenames" );
			
			if ( reserveDeleteNames == null )
				reserveDeleteNames = new ArrayList<String>();
			
			// Restored so the restore methods look up tasks under the same key as before.
			threadId = savedInstanceState.getLong( "threadid" );
		}
		else
		{
			password = getIntent().getStringExtra( "archive_password" );
			expiredPath = "";
			reserveDeleteNames = new ArrayList<String>();
		}
		
		archiveMode = false;
		// Only the first item decides archive mode for the whole list, so the list must hold at
		// least one item.
		FileItem target = (FileItem) getItem( 0 );
		if ( target.isInArchive() )
		{
			archiveMode = true;
			// With attributes the extractor gets the password callback and current password;
			// without them it gets no callback and an empty password.
			if ( ( (FileInfo) target ).hasAttributes() )
			{
				ThumbnailExtractor.getInstance().setSource( passwordCallback, password );
			}
			else
			{
				ThumbnailExtractor.getInstance().setSource( null, "" );
			}
		}

		// Drops work already queued in the loader this mode uses.
		if ( archiveMode )
		{
			ThumbnailExtractor.getInstance().clearQueue();
		}
		else
		{
			ImageLoader.getInstance().cancelAll();
		}
		
		archiveInfo = getIntent().getParcelableExtra( "archive_info" );
		if( archiveInfo != null )
		{
			ThumbnailExtractor.getInstance().setCurrentFile( (FileInfo) archiveInfo );
		}
		if ( savedInstanceState != null )
		{
			restoreDialogs( savedInstanceState );
		}
		return startPosition;
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		// Up acts like back, and finish also sets the result.
		switch ( item.getItemId() )
		{
			case android.R.id.home :
				finish();
				return true;
			default :
				return super.onOptionsItemSelected( item );
		}
	}
	
	@Override
	public void onClick( View v )
	{
		// Delete asks for confirmation, save extracts next to the archive, and export extracts to
		// a temp folder or shares the file directly.
		switch ( v.getId() )
		{
			case R.id.imageviwer_delete :
			{
				settleZoom();
				break;
			}
			case R.id.imageviwer_save :
			{
				saveCurrent();
				break;
			}
			case R.id.imageviwer_export :
			{	
				exportCurrent();
				break;
			}
			default :
				return;
		}
	}
	
	@Override
	public void onDestroy()
	{
		destroyed2 = true;
		super.onDestroy();
	}
	
	
	/**
	 * Always returns RESULT_OK; the names extra is added only when there is at least one name,
	 * while "expiredpath" is always added.
	 */
	@Override
	public void finish()
	{
		Intent data = new Intent();
		if( reserveDeleteNames != null && !reserveDeleteNames.isEmpty() )
		{
			data.putExtra( "result_reserve_delete_files", (String[]) reserveDeleteNames.toArray( new String[0] ) );
		}

		data.putExtra( "expiredpath", expiredPath );
		setResult( RESULT_OK, data );
		
		super.finish();
	}
	
	/**
	 * Asks to confirm deleting the current item, giving ImageViewerDialogCallback the node and its
	 * position; nothing happens when the position is past the last item.
	 */
	public void settleZoom()
	{
		int currentPosition = getCurrentPosition();
		if ( currentPosition < getItemCount() )
		{
			final Node node = getItem( currentPosition );
			showBaseDialog( getString( R.string.dialog_delete_confirm_title ),
					String.format( getString( R.string.dialog_delete_confirm_message_name ), node.getName() ), 0,
					new ImageViewerDialogCallback( this, node, currentPosition ), ButtonType.YES_NO.getValue() );
		}
	}
	
	/**
	 * Starts a mode 0 extraction of the item at currentPosition; it does nothing outside archive
	 * mode or when the position is out of range.
	 */
	protected void getZoomState( int currentPosition )
	{
		if ( currentPosition < getItemCount() )
		{
			if ( archiveMode )
			{
				FileInfo target = (FileInfo) getItem( currentPosition );
				startExtraction( target, 0 );
			}
		}
	}

	public void saveCurrent()
	{
		getZoomState( getCurrentPosition() );
	}
	
	/**
	 * Order 1 gets the first-time prompt and any other order the retry prompt. The task is stored
	 * under threadId before the dialog shows so restorePasswordDialog can reattach it after
	 * recreation.
	 */
	void askPassword( TreeNode currentNode, BundleCallback task )
	{
		String message =
				getString( R.string.dialog_decompress_enter_password );

		String deco = currentNode.getLabel();
		String note;

		if ( currentNode.getOrder() == 1 )
		{
			note = deco + "\n" + getString( R.string.dialog_decompress_msg_enter_password );
		}
		else
		{
			note = deco + "\n" + getString( R.string.dialog_decompress_msg_enter_password_again );
		}

		taskRunner.setTask( threadId, task );
		showPasswordDialog( message, note, 0,
				new PasswordDialogListener( this, task ) );
	}
	
	protected void startExtraction( final FileInfo target, int mode )
	{
		// Stops the extractor's current job, then switches the presenter's callback from
		// ImageViewerCallback to the extractor's archive object.
		if( ThumbnailExtractor.getInstance() != null )
			ThumbnailExtractor.getInstance().cancel();
		taskRunner.setCallback( ThumbnailExtractor.getInstance().getArchive() );

		// The presenter takes parallel lists, each holding one element here: the entry index, its
		// folder depth and the FileInfo.
		ArrayList list_index = new ArrayList( 1 );
		list_index.add( Integer.valueOf( target.getIndex() ) );

		ArrayList list_level = new ArrayList( 1 );
		// The depth counts the segments of the entry's parent path, e.g. for "a/b/c.jpg" the
		// segments of "a/b".
		String aLevel = FormatUtil.getParentPath( target.getRelativePath(), File.separatorChar );
		list_level.add( Integer.valueOf( FormatUtil.countPathSegments( aLevel ) ) );

		ArrayList fileInfos = new ArrayList( 1 );
		fileInfos.add( target );

		// mode 0 saves next to the archive, mode 1 extracts to a temporary folder for export
		String destination = "";
		if ( mode == 0 )
		{		
		    // Built from the parent folder and the file name of getArchivePath(). Any mode other than 0
		    // or 1 leaves the destination "".
		    destination	= FormatUtil.joinPath( FormatUtil.getParentPath( target.getArchivePath(), File.separatorChar ),
		    		FormatUtil.getFileName( target.getArchivePath(), File.separatorChar, false ), File.separatorChar );
		}
		else if ( mode == 1 )
		{			
			destination = FileUtil.createTempDir();
		}

		ArrayList destinations = new ArrayList();
		destinations.add( destination );

		ExtractProgressListener listener = new ExtractProgressListener( this, mode );
		// The returned id replaces threadId, so later password and duplicate prompts are stored
		// under this extraction.
		threadId = taskRunner.extract( fileInfos, destinations, listener,
				passwordCallback, list_index, list_level,
				( (FileInfo) target ).getTag(), password );
	}

	/**
	 * In archive mode the current entry is first extracted to a temp folder (mode 1); otherwise
	 * the file on disk is shared directly.
	 */
	public void exportCurrent()
	{
		int currentPosition = getCurrentPosition();
		if ( currentPosition < getItemCount() )
		{
			final Node target = getItem( currentPosition );

			if ( archiveMode )
			{
				startExtraction( (FileInfo) target, 1 );
			}
			else
				shareFile( target.getPath() );
		}
	}
	
	public void shareFile( String path )
	{
		File share = new File( path );
		Uri uri = Uri.fromFile( share );

		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
			MimeTypeMap.getFileExtensionFromUrl( uri.toString().toLowerCase( Locale.ENGLISH ) ) );
		if ( mimeType == null )
			mimeType = "*/*";

		Intent shareIntent = new Intent();
		shareIntent.setAction( Intent.ACTION_SEND );
		shareIntent.putExtra( Intent.EXTRA_STREAM, uri );
		shareIntent.setType( mimeType );
		startActivity( Intent.createChooser( shareIntent, getString( R.string.export_title ) ) );
	}
	
	/**
	 * Replaces any existing message dialog in one transaction; commitAllowingStateLoss lets it
	 * commit even after state was saved, and executePendingTransactions adds it at once.
	 */
	protected void showBaseDialog( final String title, final String message, final int icon,
			ConfirmListener dialogListener, int buttonType )
	{
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment fragment = getFragmentManager().findFragmentByTag( baseDialogTag );
		if ( fragment != null )
		{
			ft.remove( fragment );
		}
		ft.add( MessageDialogFragment.newInstance( title, message, icon, dialogListener, buttonType ), baseDialogTag ).commitAllowingStateLoss();
		getFragmentManager().executePendingTransactions();
	}
	
	/**
	 * The entry name is the label, or the source node's path when the label is empty, and the
	 * suggested new name is numbered from the hint through FileUtil.getCopyNumber. The task is
	 * stored under threadId so restoreCheckDialog can rebind the answers after recreation.
	 */
	protected void showDuplicateDialog( TransferProgress inTransferProgress, TreeNode message, final BundleCallback impl )
	{
		final String title = getString( R.string.dialog_duplicate_title );
		
		final Node fromNode = message.getSource();
		
		String entryInArchive = message.getLabel();
		if ( fromNode != null && entryInArchive.isEmpty() )
		{
			entryInArchive = fromNode.getPath();
		}
		
		
		int num = FileUtil.getCopyNumber( message.getHint() );
		final String newName = String.format( getResources().getString( R.string.dialog_duplicate_new_name ), Integer.valueOf( num ) );
		
		String deco = String.format( getString( R.string.dialog_duplicate_message ), entryInArchive );
		
		taskRunner.setTask( threadId, impl );				
		showCheckDialog( title, deco, 0, new QueryOptionListener( this, impl ),
			0, 0, 0,
				false, true, newName, true );
	}
	
	/**
	 * Same replace-and-commit pattern as showBaseDialog, for the duplicate check dialog.
	 */
	protected void showCheckDialog( final String title, final String message, final int icon,
			CheckDialogListener dialogListener, int positiveLabel, int negativeLabel, int neutralLabel,
			boolean checkBefore, boolean checkVisibility, String checkLabel, boolean showPassword )
	{
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment fragment = getFragmentManager().findFragmentByTag( checkDialogTag );
		if ( fragment != null )
		{
			ft.remove( fragment );
		}
		ft.add(
			CheckDialogFragment.newInstance( title, message, icon, dialogListener,
				positiveLabel, negativeLabel, neutralLabel, checkBefore,
				checkVisibility, checkLabel, showPassword ), checkDialogTag ).commitAllowingStateLoss();
		getFragmentManager().executePendingTransactions();
	}
	
	/**
	 * Same pattern again; every progress dialog is created with progressListener, and the added
	 * fragment is returned.
	 */
	protected ProgressDialogFragment showProgressDialog( final String title, final String message, final int icon )
	{
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment fragment = getFragmentManager().findFragmentByTag( progressDialogTag );
		if ( fragment != null )
		{
			ft.remove( fragment );
		}
		ProgressDialogFragment dialog = ProgressDialogFragment.newInstance( title, message, icon, progressListener );
		ft.add( dialog, progressDialogTag ).commitAllowingStateLoss();
		getFragmentManager().executePendingTransactions();

		return dialog;
	}
	
	protected void showError( String error, final String fileName )
	{
		// An empty error text is replaced by the generic unknown-error message.
		final String deco = error.isEmpty() ? getString( R.string.dialog_unknown_error_message ) : error;
		showBaseDialog( getString( R.string.dialog_error_title ), deco, 0,
				new DismissingListener(), ButtonType.OK.getValue() );
	}
	
	private void showPasswordDialog( final String title, final String message, final int icon,
			PasswordDialogListener listener )
	{
		// Skipped once onDestroy has run, and a failing commit is caught.
		if ( !destroyed2 )
		{
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			Fragment fragment = getFragmentManager().findFragmentByTag( passwordDialogTag );
			if ( fragment != null )
			{
				ft.remove( fragment );
			}
			PasswordDialogFragment passwordDialog = PasswordDialogFragment.newInstance( title, message, icon, listener );
			try
			{
				ft.add( passwordDialog, passwordDialogTag ).commitAllowingStateLoss();
				getFragmentManager().executePendingTransactions();
			}
			catch ( Exception e )
			{
				// the dialog is simply not shown
			}
		}
	}
	
	@Override
	protected String getLogTag()
	{
		return "AlzipImageViewerActivity";
	}
}
