/*
 * Serves bitmaps from a static in-memory map, filling it from image files that are first unpacked
 * from zip archives inside the installed APK into the app's files directory. getBitmap calls
 * loadBitmap, which returns a cached bitmap or runs extractDrawables and then decodes
 * filesDir/bitmapUrl. Extraction is gated by the static copyPending flag and the copyDrawables
 * preference, so it normally runs once, and a failed first load forces it again.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Handles drawable caching.
 *
 */
public class DrawableCache {
	
	// Bitmap cache
	private static final Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	/**
	 * Starts true in each process so the first load reads the copyDrawables preference; it becomes
	 * false once that preference reads false, and only a retry sets it back.
	 */
	private static boolean copyPending = true;	
	
	// Tries to retrieve the bitmap from cache
	private static Bitmap loadBitmap(Context context, String bitmapUrl, boolean retry) {
		// Initializations
		FileInputStream fis = null;
		// Keys are paths relative to the files directory; entries are only added, after a
		// successful decode, so a cached bitmap outlives any later re-extraction.
		Bitmap bmp = bitmapCache.get(bitmapUrl);
		
		// If bitmap in cache - return it
		if (bmp != null) {
			return bmp;
		}
		
		// Else - load bitmap resource
		else 
		{			
			// On the retry pass both the static flag and the stored preference are set, so
			// extractDrawables unpacks the archives again even if an earlier run cleared them.
			if (retry){
				copyPending = true;
				PrefsHelper.putBooleanValue(context, "copyDrawables", true);  
			}
			
			// Extract drawables from apk if needed
			extractDrawables(context);
					
			try {
				fis = new FileInputStream(context.getFilesDir().getPath() + '/' + bitmapUrl);
				bmp = BitmapFactory.decodeStream(fis);
				Resources res = context.getResources(); 
				// Falls back to 160 dpi when no resources are available; tagging the bitmap with
				// the screen density keeps it from being scaled as if it were a 160-dpi image.
				int densityDpi = DisplayMetrics.DENSITY_DEFAULT; 
				if (context.getResources() != null) {
					densityDpi = res.getDisplayMetrics().densityDpi; 
			    }
				
				// Any failure here, including a missing file or a stream that decodes to null and
				// makes setDensity throw, lands in the catch and returns null without caching.
				bmp.setDensity(densityDpi);
				bitmapCache.put(bitmapUrl, bmp);	
			} 
			catch (Exception e) {
				return null;
			} 
			finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					// Do nothing
				}
			}
		}
		
		return bmp;
	}
	
	public static Bitmap getBitmap(Context context, String bitmapUrl) {		
		// Check in cache/filesystem
		Bitmap bmp = loadBitmap(context, bitmapUrl, false);
		// A null from the first pass may mean the files were never unpacked or were deleted, so
		// the second pass forces extraction first; a second null goes to the caller.
		if (bmp == null) {			
			// Retry after forcing the drawables to be copied again
			bmp = loadBitmap(context, bitmapUrl, true);
		}
		return bmp;
	}
	
	/** Extracts drawables from apk  */
	private static void extractDrawables(Context context) {
		
		if (copyPending){
			// Reads the persisted flag so extraction done in an earlier process is not repeated;
			// with the default true, a first run always extracts.
			copyPending = PrefsHelper.getBooleanValue(context, "copyDrawables", true);
			if (copyPending){
				String listName = null;
			    // Determine density
				int density = context.getResources().getDisplayMetrics().densityDpi;
				switch (density) 
				{
					case DisplayMetrics.DENSITY_LOW:
					    // Load ldpi
						listName = "drawable-ldpi.zip";
				        break;
					case DisplayMetrics.DENSITY_MEDIUM:
					    // Load mdpi
						listName =  "drawable-mdpi.zip";
					    break;
					case DisplayMetrics.DENSITY_HIGH:
					    // Load hdpi
						listName =  "drawable-hdpi.zip";
				        break;
					case DisplayMetrics.DENSITY_XHIGH:
					    // Load xhdpi
						listName =  "drawable-xhdpi.zip";
				        break;
					case DisplayMetrics.DENSITY_XXHIGH:
					    // Load xxhdpi
						listName =  "drawable-xxhdpi.zip";
				        break;
				}
				
				// A density without its own case, such as 213 or 400 dpi, leaves listName null and
				// uses the hdpi set.
				if (listName == null) {
					// Load hdpi by default
					listName =  "drawable-hdpi.zip";
				}
				// Copy drawables from zip to filesystem
				try 
				{			
					PackageManager manager = context.getPackageManager();
				    ApplicationInfo appinfo = manager.getApplicationInfo(context.getPackageName(), 0);
				    String apk = appinfo.sourceDir;
				    extractZipEntry(apk, listName, context.getFilesDir().getPath() + '/' + listName);
				    extractZip(context, context.getFilesDir().getPath() + '/' + listName);
				    
				    // Merge the default drawables
				    extractZipEntry(apk, "drawable.zip", context.getFilesDir().getPath() + '/' + "drawable.zip");
				    // drawable.zip is unpacked after the density set, so a file present in both
				    // ends up with the drawable.zip version.
				    extractZip(context, context.getFilesDir().getPath() + '/' + "drawable.zip");
				    
				    // Reached only if nothing above throws; an exception such as the package not
				    // being found leaves the preference true so the next load tries again.
				    PrefsHelper.putBooleanValue(context, "copyDrawables", false);
				} 
				catch (Exception e) 
				{
					// Do nothing
				}
			}
		}
	}
	
	/** Extracts an entry named entryName from file zipFname into destination file */
	private static boolean extractZipEntry(String zipFname, String entryName, String destination) {
		
		FileOutputStream output = null;
        InputStream input = null;
        ZipFile zip = null;
        
        try 
        {
        	zip = new ZipFile(zipFname);
        	ZipEntry entry;
        	ZipEntry zentry = null;
        
        	Enumeration<?> zipEnum = zip.entries();

        	// Match entry name to find the needed file in the zip
        	while (zipEnum.hasMoreElements() ) 
        	{        
        		entry = (ZipEntry)zipEnum.nextElement();

        		// Takes the first non-directory entry whose full name equals entryName exactly.
        		if (!entry.isDirectory() && entry.getName().equals(entryName)) 
        		{
        			zentry = entry;
        			break;
        		}
        	}

        	// An absent entry closes the archive and reports false without creating the
        	// destination file.
        	if (zentry == null) {
        		zip.close();
        		return false;
        	}
            
        	input = zip.getInputStream(zentry);        

        	output = new FileOutputStream(destination);
        	
        	byte buffer[] = new byte[256];
        	int len = 0;
        	
        	// Copies in 256-byte chunks until read reports end of stream, overwriting any existing
        	// destination file.
        	while ((len = input.read(buffer)) > 0){
        		output.write(buffer, 0, len);
        	}
        	output.flush();
        } 
        catch (IOException e) 
        {
        	try { if (input != null) { input.close(); } } catch (IOException e1) { /* Do nothing */ }
        	try { if (output != null) { output.close(); } } catch (IOException e1) { /* Do nothing */ }
        	try { if (zip != null) { zip.close(); } } catch (IOException e1) { /* Do nothing */ }
        	return false;
        }
        
        try { 
        	input.close(); 
        	output.close(); 
        	zip.close();
        } 
        catch (IOException e1) 
        { 
        	/* Do nothing */ 
        }
		
		return true;
	}
	
	/** Extracts all drawables from a .Zip */
	private static void extractZip(Context context, String filePath) 
	{
	    InputStream input = null;
	    ZipInputStream zipStream = null;
	    FileOutputStream output = null;
	    try 
	    {
	        input = new FileInputStream(filePath);
	        zipStream = new ZipInputStream(input);
	        // Entries are read in archive order; an I/O error stops the loop and leaves later
	        // entries unextracted, with no result reported to the caller.
	        ZipEntry entry = zipStream.getNextEntry();

	        output = null;
	        byte data[] = new byte[1024];
	        
	        while (entry != null)
	        {
	            String entryName = entry.getName();

	            output = new FileOutputStream(context.getFilesDir().getPath() + '/'+ entryName);
	            
	            int count = 0;
	            // read returns -1 at the end of the current entry; each entry becomes
	            // filesDir/<entry name>, replacing any existing file of that name.
	            while ((count = zipStream.read(data, 0, 1024)) > -1) {
	                output.write(data, 0, count);
	            }

	            output.close();
	            zipStream.closeEntry();
	            entry = zipStream.getNextEntry();
	        }

	    } 
	    catch (FileNotFoundException ex)
	    {
	    	// Do nothing
	    } 
	    catch (IOException ex) 
	    {
	    	// Do nothing
	    }
	    finally {
	        try {
	            if (output != null) {
	                output.close();
	            }
	        } catch (IOException ex) {
	        }
	               
	        try {
	            if (zipStream != null) {
	                zipStream.close();
	            }
	        } catch (IOException ex) {
	        }
	    }
	}
}
