/*
 * Downloads bytes from URLs or reads them from local files into memory, then decodes them as
 * bitmaps or strings. Each loader wraps its source in a buffered stream, drains it into a
 * ByteArrayOutputStream with copy, and releases streams through closeStream. The cache methods
 * come in pairs: loadBitmapAsy and loadCoverAsy write a file under SavedPath named by the MD5 hex
 * of the url, and loadBitmapFile and loadCoverFile rebuild that same name to read it back, so both
 * calls must get the identical url string. Failures are caught inside and come back as null, an
 * empty string or no file.
 */
package com.garvorio.mplayer.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class NetUtils{
	
	/**
	 * Cache directory; nothing here creates it, so if it is absent, opening a cache file for
	 * writing throws FileNotFoundException, which the IOException handlers absorb.
	 */
	public static final String SavedPath="/sdcard/.MusicPlayer";
	
	/**
	 * 4096 bytes, used both as the buffered-stream size and as the chunk size in copy.
	 */
	private static final int IO_BUFFER_SIZE = 4 * 1024;
	
	public static final String expire="expire";
	
	/**
	 * Milliseconds in a day, 86,400,000; the long suffix keeps OneYear, 31,536,000,000, from
	 * overflowing int.
	 */
	public static final long OneDay=24*60*60*1000L;
	
	private static final String TAG="Player";
	
	public static final long OneWeek=7*OneDay;
	
	public static final long OneMonth=30*OneDay;
	
	public static final long OneYear=365*OneDay;
	
	public static Bitmap loadBitmap(String url){
		InputStream in = null;
		BufferedOutputStream out = null;
		try {
			Log.e(TAG, "load Bitmap url: " + url);
			in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			copy(in, out);
			out.flush();	
			    byte[] data = dataStream.toByteArray();
				// decodeByteArray yields null when the bytes are not a decodable image, so the
				// caller sees the same null as on a failed download.
				return BitmapFactory.decodeByteArray(data, 0, data.length);
					
		} catch (IOException e) {
			Log.e(TAG,"Could not load Bitmap from: " +url);
		}  catch (OutOfMemoryError oom) {
			Log.e(TAG,"Out of memory error!");
		} finally {
			// The finally block runs on every path; closeStream skips the null streams left when
			// opening the URL failed.
			closeStream(in);
			closeStream(out);
		}
		return null;
	}
	
	
	public static Bitmap loadBitmapAsy(String url,boolean cache){
		String cacheFileName="";
		InputStream in = null;
		BufferedOutputStream out = null;
		Bitmap btmp =null;
	    StringBuffer hexString=new StringBuffer();
	    try{
	    	Log.e(TAG, "load Bitmap asy url: " + url);
	    	MessageDigest md5 =MessageDigest.getInstance("MD5");
		    // getBytes uses the platform default charset, so the cache name depends on it for
		    // non-ASCII urls.
		    md5.update(url.getBytes());
		    byte[] md5hash = md5.digest();
		    // Create Hex String
		    for (int i=0; i<md5hash.length; i++) {
		        // Masking maps the signed byte to 0..255, and the padding gives exactly two hex
		        // digits per byte: -5 becomes 251, giving fb, and 10 gives 0a, so the 16-byte
		        // digest makes a 32-character name.
		        int b = 0xFF & md5hash[i];
		        if (b < 0x10) hexString.append('0');
		        hexString.append(Integer.toHexString(b));
		    }		    
	    }
	    catch(Exception e){
	    	Log.e(TAG,"Could not md5hash ");
	    	// A null url throws here before the loop, so every such failure shares the cache name
	    	// 0.
	    	hexString.append('0');
	    }

		try {
			cacheFileName = SavedPath+"/"+hexString.toString();
			
			in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			copy(in, out);
			out.flush();
			byte[] data = dataStream.toByteArray();
			btmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			// The raw bytes are saved whether or not they decoded, and the bitmap is returned even
			// when the save fails.
			if(cache){
				Log.e(TAG, "Save cache : "+ cacheFileName);
			    FileOutputStream fs = new FileOutputStream(cacheFileName);
			    try {
			    	fs.write(data);
			    } finally {
			    	fs.close();
			    }
			}
		} catch (IOException e) {
			Log.e(TAG,"Could not load Bitmap from: " +url);
		} finally {
			closeStream(in);
			closeStream(out);
		}
		return btmp;
	}
	
	/**
	 * 从缓存文件中加载图片
	 * 
	 * @param url 图片url
	 * @return 图片对象，无缓存时返回null
	 */
	public static Bitmap loadBitmapFile(String url){
		StringBuffer hexString=new StringBuffer();
		byte[] md5hash;
		 try{
		    	MessageDigest md5 =MessageDigest.getInstance("MD5");
			    md5.update(url.getBytes());
			    md5hash = md5.digest();
			    // Create Hex String			  
			    for (int i=0; i<md5hash.length; i++) {
			        int b = 0xFF & md5hash[i];
			        if (b < 0x10) hexString.append('0');
			        hexString.append(Integer.toHexString(b));
			    }		    
		    }
		    catch(Exception e){
		    	Log.e(TAG,"Could not md5hash ");
		    	md5hash=new byte[1];
		    	md5hash[0]=0;
		    	hexString.append('0');
		    }				
		try {		
			
			// Logs the raw digest bytes as a string next to the readable hex form.
			Log.e(TAG, "Get cache ,loadBitmap md5hash : " + new String(md5hash) + " hexString: " + hexString);
			String cacheFileName = SavedPath+"/"+hexString.toString();
			//判断SD卡是否存在
				String storageState = Environment.getExternalStorageState();
				// Only MEDIA_REMOVED stops the lookup; any other storage state falls through to
				// the file-existence check.
				if(storageState.equals(Environment.MEDIA_REMOVED)){
					//MEDIA_REMOVED表示SD卡不存在
					return null;
				}
			File cacheFile = new File(cacheFileName);				
			if(cacheFile.exists()){
				InputStream in = new FileInputStream(cacheFileName);
				in =  new BufferedInputStream(in, IO_BUFFER_SIZE);
				final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				BufferedOutputStream out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
				try {
					// The file stream is closed in finally; out only wraps an in-memory buffer, so
					// leaving it open holds no file handle.
					copy(in, out);
				} finally {
					closeStream(in);
				}
				out.flush();
				byte[] data = dataStream.toByteArray();
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			}					
				
		} catch (Exception e) {
			// Any failure while reading or decoding, including an unreadable file, ends in null.
			e.printStackTrace();
		} 
		return null;		
	}
	
	/**
	 * 通过url获取封面地址，下载封面并按需缓存
	 * 
	 * @param url 用于获取封面地址的url
	 * @param cache 是否缓存
	 * @return 始终返回null
	 */
	public static Bitmap loadCoverAsy(String url,boolean cache){
		String cacheFileName="";
		InputStream in = null;
		BufferedOutputStream out = null;
	    StringBuffer hexString=new StringBuffer();
	    String albumCoverURL="";
	    try{
	    	Log.e(TAG, "load cover asy url: " + url);
	    	MessageDigest md5 =MessageDigest.getInstance("MD5");
		    md5.update(url.getBytes());
		    byte[] md5hash = md5.digest();
		    // Create Hex String
		    for (int i=0; i<md5hash.length; i++) {
		        int b = 0xFF & md5hash[i];
		        if (b < 0x10) hexString.append('0');
		        hexString.append(Integer.toHexString(b));
		    }		    
	    }
	    catch(Exception e){
	    	Log.e(TAG,"Could not md5hash ");
	    	hexString.append('0');
	    }

		try {
			cacheFileName = SavedPath+"/"+hexString.toString();
			// The url is fetched as text and that text is taken as the image address; loadString
			// returns an empty string on failure, which makes new URL throw MalformedURLException,
			// caught below.
			albumCoverURL=loadString(url);
			// This one fixed address is treated as no cover: the method returns before
			// downloading, so no cache file is written and loadCoverFile later returns null.
			if(albumCoverURL.equals("http://userserve-ak.last.fm/serve/252/29139227.png"))
				return null;
			in = new BufferedInputStream(new URL(albumCoverURL).openStream(), IO_BUFFER_SIZE);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			copy(in, out);
			out.flush();			    
				byte[] data = dataStream.toByteArray();
				// The cache file is named by the hash of the lookup url, not of the cover address,
				// matching the name loadCoverFile computes.
				if(cache){
					Log.e(TAG, "Save cache : "+ cacheFileName);
				    FileOutputStream fs = new FileOutputStream(cacheFileName);
				    try {
				    	fs.write(data);
				    } finally {
				    	fs.close();
				    }
				}
						
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG,"Could not load Bitmap from: " +albumCoverURL);
		} finally {
			closeStream(in);
			closeStream(out);
		}
		// The downloaded bytes are never decoded here; callers get the image only through
		// loadCoverFile after a cached write.
		return null;
	}
	
	/**
	 * 从缓存文件中加载封面图片
	 * 
	 * @param url 用于获取封面地址的url
	 * @return 图片对象，无缓存时返回null
	 */
	public static Bitmap loadCoverFile(String url){
		StringBuffer hexString=new StringBuffer();
		byte[] md5hash;
		 try{
		    	MessageDigest md5 =MessageDigest.getInstance("MD5");
			    md5.update(url.getBytes());
			    md5hash = md5.digest();
			    // Create Hex String			  
			    for (int i=0; i<md5hash.length; i++) {
			        int b = 0xFF & md5hash[i];
			        if (b < 0x10) hexString.append('0');
			        hexString.append(Integer.toHexString(b));
			    }		    
		    }
		    catch(Exception e){
		    	Log.e(TAG,"Could not md5hash ");
		    	md5hash=new byte[1];
		    	md5hash[0]=0;
		    	hexString.append('0');
		    }				
		try {		
			
			Log.e(TAG, "Get cache ,loadBitmap md5hash : " + new String(md5hash) + " hexString: " + hexString);
			String cacheFileName = SavedPath+"/"+hexString.toString();
			//判断SD卡是否存在
				String storageState = Environment.getExternalStorageState();
				if(storageState.equals(Environment.MEDIA_REMOVED)){
					//MEDIA_REMOVED表示SD卡不存在
					return null;
				}
			File cacheFile = new File(cacheFileName);				
			if(cacheFile.exists()){
				InputStream in = new FileInputStream(cacheFileName);
				in =  new BufferedInputStream(in, IO_BUFFER_SIZE);
				final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				BufferedOutputStream out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
				try {
					copy(in, out);
				} finally {
					closeStream(in);
				}
				out.flush();
				byte[] data = dataStream.toByteArray();
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			}					
				
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;		
	}
	
	public static String loadString(String url){
		InputStream in = null;
		BufferedOutputStream out = null;
		String retStr="";
		try {
		    in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			copy(in, out);
			out.flush();	    
			byte[] data = dataStream.toByteArray();
			// Decodes with the platform default charset; on any IOException the initial empty
			// string is returned.
			retStr=new String(data);
					
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG,"Could not load String from: " +url);
		} finally {
			closeStream(in);
			closeStream(out);
		}
		return retStr;		
	}
	
	public static String loadStringAsPC(String url){
		 String retval = "";

	    InputStream is = null;
	    BufferedOutputStream os = null;

	    try
	      {
	        URL htmlField = new URL(url);
	        HttpURLConnection htmlFieldConn = (HttpURLConnection)htmlField.openConnection();
	        // Sends a fixed desktop-browser User-Agent header instead of the platform default.
	        htmlFieldConn.setRequestProperty("User-Agent","Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
	        htmlFieldConn.setDoInput(true);
	        is = new BufferedInputStream(htmlFieldConn.getInputStream(),IO_BUFFER_SIZE);
	        final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
	        os = new BufferedOutputStream(dataStream,IO_BUFFER_SIZE);
	        NetUtils.copy(is,os);
	        os.flush();
	        byte[] data = dataStream.toByteArray();
	        retval=new String(data);
	      }
	    catch (Exception e)
	      {
	      }
	    finally
	      {
	        closeStream(is);
	        closeStream(os);
	      }
	    // Any exception leaves the empty string; HttpURLConnection.getInputStream throws for error
	    // statuses of 400 and above, so such responses also return empty.
	    return retval;
	}
	
	public static String loadFileAsString(String filePath){
		 File f = new File(filePath);      
		 // The buffer is sized from the file length cast to int; a missing file reports length 0,
		 // but FileNotFoundException below returns null before it is used.
		 byte[] buffer = new byte[(int)f.length()];
          FileInputStream fs;
          String retStr = null;
		try {
			fs = new FileInputStream(filePath);
	        try {
	        	fs.read(buffer);
	        } finally {
	        	fs.close();
	        }
	          
		} catch (FileNotFoundException e) {
			// A missing file gives null, while a read error still returns text built from the
			// buffer.
			return retStr;
		} catch (IOException e) {
			e.printStackTrace();
		} 
        
		retStr=new String(buffer);
		return retStr;
         
	}
	
	public static void saveString2File(String fileName,String str){
		File myFile = new File(fileName);
		try{
			// An existing regular file is deleted and recreated so the write replaces it; if the
			// path is a directory it is kept, FileWriter fails, and the catch ends the call with
			// nothing written.
			if (myFile.exists() && myFile.isFile()) {
				myFile.delete();
			}
			myFile.createNewFile();
			FileWriter fw = new FileWriter(myFile);
			try {
				fw.write(str);
			} finally {
				fw.close();
			}
		}
	    catch (Exception e) {
	    	
		}
	}
	
	/**
	 * Close errors are logged, not thrown, so cleanup in finally blocks cannot replace the result
	 * or the original exception.
	 */
	private static void closeStream(Closeable stream){
		if(stream !=null){
			try{
				stream.close();
			}catch(IOException e){
				Log.e(TAG,"Could not close stream",e);
			}
		}
	}
	
	/**
	 * Reads until end of stream and neither flushes nor closes out; every caller flushes before
	 * reading the byte array.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException{
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while((read = in.read(b)) != -1){
			out.write(b,0,read);
		}
	}
	
	private static String trimRegNo(String regNo){
		// Upper-cases with the default locale and keeps only ASCII digits and letters: " ab-12 c"
		// becomes "AB12C".
		String s = regNo.trim().toUpperCase();
		String retval = "";
		for (int i = 0; i < s.length(); i++){
		   char c = s.charAt(i);
		   if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z')){
			  retval += String.valueOf(c);
		   }
		}
		
		return(retval);
	}
	
	public static String encURLString(String s){
		// Null is treated as empty and encoded as UTF-8, form style: "a b&c" becomes "a+b%26c";
		// the catch is never reached because every Java platform supports UTF-8.
		String retval = ((s == null) ? "" : s);
		try{
			retval = URLEncoder.encode(retval, "UTF-8");
		}catch(UnsupportedEncodingException e){
			
		}
		return(retval);
	}
}
