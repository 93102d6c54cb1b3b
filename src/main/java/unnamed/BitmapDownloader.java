/*
 * Downloads an image over HTTP and decodes it into a Bitmap. It returns null on any failure,
 * because every exception is swallowed. The decoder reads through SkipSafeInputStream, so a skip
 * over the network stream isn't cut short.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapDownloader{

	public static Bitmap downloadBitmap(String url){
		Bitmap bitmap = null;
		HttpURLConnection con = null;
		try{
			URL urlToGet = new URL(url);
			con = (HttpURLConnection) urlToGet.openConnection();

			con.connect();

			InputStream stream = con.getInputStream();
			bitmap = BitmapFactory.decodeStream(new SkipSafeInputStream(stream));
	
			stream.close();
		} catch (Exception e){
		} finally{
			if (con != null){
				con.disconnect();
			}
		}
		return bitmap;
	}

	// Input stream whose skip keeps skipping until the requested number of bytes was skipped or the end of the stream was reached.
	static class SkipSafeInputStream extends FilterInputStream{

		public SkipSafeInputStream(InputStream in){
			super(in);
		}
		
		@Override
		public long skip(long n) throws IOException{
			long m = 0L;
			while (m < n) { 
				long _m = in.skip(n-m); 
				if (_m == 0L){
					// When skip makes no progress, reading one byte tells the end of the stream
					// from a stalled skip. Example: n=100, skip returns 60 and then 0, and the
					// read succeeds, so m becomes 61 and the loop goes on.
					if(read() < 0){
						break; // EOF
					}else{
						_m = 1;
					}
				} 
				m += _m; 
			}
			return m;
		}
		
	}

}
