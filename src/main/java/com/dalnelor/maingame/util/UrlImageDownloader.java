/*
 * Fetches image bytes over HTTP for Universal Image Loader, following redirects by hand and
 * applying the loader's connect and read timeouts to every connection it opens.
 */
package com.dalnelor.maingame.util;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlImageDownloader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader {
	
    private static final int MAX_REDIRECTS = 5; 
    
	public UrlImageDownloader(Context context) {
		super(context);
	}

	public UrlImageDownloader(Context context, int connectTimeout, int readTimeout) {
		super(context, connectTimeout, readTimeout);
	}

	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
     
        HttpURLConnection conn = openConnection(imageUri);
        
        int redirectCount = 0;
        // getResponseCode sends the request; any 3xx response opens a new connection to its
        // Location header, at most five times, after which the last response is read whatever its
        // code.
        while (conn.getResponseCode() / 100 == 3 && redirectCount < MAX_REDIRECTS) {
            conn = openConnection(conn.getHeaderField("Location"));
            redirectCount++;
        }
        return new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE);
    }
	
	private HttpURLConnection openConnection(String url) throws IOException {
        // Characters outside ALLOWED_URI_CHARS are percent-encoded, and a redirect Location goes
        // through the same encoding.
        String encodedUrl = Uri.encode(url, ALLOWED_URI_CHARS);
        HttpURLConnection conn = (HttpURLConnection) new URL(encodedUrl).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        
        if (url.equals(ApiUrls.REGISTER_VERIFY_URL) && conn.getHeaderField("Set-Cookie") != null){
        	// The cookie header is read here but not used; a response may carry none.
        	String[] cookies = conn.getHeaderField("Set-Cookie").split(";");
        	if(cookies.length > 0){
        	
        	}
        }
        conn.connect();
        return conn;

	}

}
