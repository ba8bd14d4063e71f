/*
 * Deletes the given paths through FileCleaner.deleteAll; it does nothing for a null or empty array
 * and discards any exception.
 */
package com.pelbetor.unziptoolextrator.add;

import com.pelbetor.unziptoolextrator.file.FileCleaner;

public class FileCleanupTask implements Runnable {
	
	private String[] files;

	public FileCleanupTask(String[] files) 
	{
		this.files = files;
	}

	@Override
	public void run()  
	{
		if(files == null || files.length == 0)  
			return;
		
		try 
		{
			FileCleaner.deleteAll(files);
		}
		catch(Exception e) 
		{
		}
		
	}
	
}
