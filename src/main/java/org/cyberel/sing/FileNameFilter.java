/*
 * Accepts only non-directory files whose trimmed name starts with "song" and ends with ".m4a" or
 * ".WAV", as a FileFilter for listing song recordings.
 */
package org.cyberel.sing;

import java.io.File;
import java.io.FileFilter;

public class FileNameFilter implements FileFilter
{
	private static final String TAG = "SING_ME_SOMETHING";
	private static final String WAV = ".WAV";
	private static final String M4A = ".m4a";
	private static final String SONG = "song";

	@Override
	public boolean accept(File pathname)
	{
		boolean isMusicFile = false;
	    if(pathname.isDirectory())
	    {
	        return false;
	    }
	    else
	    {
	    	String songName = pathname.getName();
		    // Matching is case-sensitive, so "song1.WAV" passes but "song1.wav" does not.
		    if((songName.trim().startsWith(SONG))
		    		&& (songName.trim().endsWith(M4A) 
		    				|| songName.trim().endsWith(WAV)))	
		    {		    		    	
		    	isMusicFile = true;
		    }		    
	    }
		return isMusicFile;
	}		
}
