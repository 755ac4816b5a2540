/*
 * Static helpers for file and image work: copying files, folders and assets, creating draft
 * videos, downsampling and scaling bitmaps, clearing and listing folders, appending text lines,
 * loading a scene item and unzipping archives. Most helpers catch their own errors and only log or
 * print them, so callers see failure through a false or null result or not at all. unzipFile is
 * the only one that declares IOException. copyDir and createVideoDraft both go through copyFile,
 * and scaleImage relies on calculateInSampleSize.
 */
package com.mivevik.videoediting.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;

import com.mivevik.videoediting.entites.SceneItemBean;
import com.mivevik.videoediting.entites.VideoDraftBean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VideoUtil {
	/**
	 * Keys and names shared with other classes. The request codes below are distinct ints (256,
	 * 257, 512, 513, 514), so results can be told apart when they are matched.
	 */
	public static String videoPath = "videopath";
	public static String musicPath = "musicpath";
	public static String picSelectedKey = "picselectedkey";
	public static String picSelFinishKey = "picselfinishkey";
	public static String picEditSrcKey = "piceditsrckey";
	public static String picShowPathKey = "picshowpathkey";
	public static String videoDuration = "videoduration";
	public static final int requestCodeVideo = 256;
	public static final int requestCodeImage = 257;
	public static String musicAssetsDir = "MusicAssets";
	public static String musicHistoryFile = "musichistory.txt";
	public static final int requestCodeMusic = 512;
	public static final int requestCodeAudio = 513;
	public static final int requestCodeClip = 514;
	/**
	 * Returns the text after the last slash: "a/b/c.mp4" gives "c.mp4". With no slash, lastIndexOf
	 * is -1 and the whole path comes back. A path ending in a slash gives an empty string.
	 */
	public static String fileName(String path) {
		return path.substring(path.lastIndexOf("/") + 1);
	}

	public static void copyDir(String srcPath, String desPath) {
		File desDir = new File(desPath);
		File srcDir = new File(srcPath);
		// mkdir creates only the last level, so the parent of desPath must already exist.
		if (!desDir.exists() || !desDir.isDirectory())
			desDir.mkdir();
		if (srcDir.exists() && srcDir.isDirectory()) {
			File[] fileArrays = srcDir.listFiles();
			// Only files directly inside srcDir are copied. Subdirectories fail copyFile's isFile
			// check and are skipped.
			for (File file : fileArrays) {
				copyFile(file.getAbsolutePath(), desPath + "/" + file.getName());
			}
		}
	}

	public static void copyAsset(Context context, String filename, String desPath) {
		try {
			Log.i("VideoUtil", "filename = " + filename + ",destPath = " + desPath);
			// The whole asset is held in memory and written in one call. Any IOException is
			// printed and the method returns normally.
			InputStream is = context.getAssets().open(filename);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			File desFile = new File(desPath);
			desFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(desFile);
			fos.write(buffer);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void copyAssetDir(Context context, String filePath, String desPath) {
		try {
			File desFile = new File(desPath);
			Log.i("VideoUtil", "destDir = " + desPath);
			if (!desFile.exists())
				desFile.mkdir();
			// Each listed entry is copied with copyAsset as a single file, so the copy goes only
			// one level deep.
			String[] fileLists = context.getAssets().list(filePath);
			for (int i = 0; i < fileLists.length; i++) {
				Log.i("VideoUtil", "fileLists[i] = " + fileLists[i]);
				copyAsset(context, filePath + "/" + fileLists[i], desPath + "/" + fileLists[i]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static VideoDraftBean createVideoDraft(String path) {
		String directory = AppPaths.DRAFT_DIR;
		// The current time names the draft and fills its time field. With ms = 12345678, the file
		// is 12345678.mp4 and the bean gets 12345 whole seconds.
		long ms = System.currentTimeMillis();
		String name = ms + ".mp4";
		String saveVideo = AppPaths.DRAFT_DIR + "/" + name;
		File desDir = new File(directory);
		if (!desDir.exists()) {
			desDir.mkdir();
		}
		Log.i("VideoUtil", "filename = " + saveVideo);
		// copyFile reports no outcome, so the bean is returned whether or not the copy happened.
		VideoUtil.copyFile(path, saveVideo);
		VideoDraftBean videoDraftBean = new VideoDraftBean(name,(int)(ms/1000),saveVideo);
		return videoDraftBean;
	}

	public static void copyFile(String sPath, String dPath) {
		// Null or empty paths, and a source that is missing, not a file or unreadable, all end the
		// call silently.
		if (!(sPath != null && sPath.length() != 0) || !(dPath != null && dPath.length() != 0))
			return;
		File souresFile = new File(sPath);
		File targetFile = new File(dPath);
		if (!souresFile.exists() || !souresFile.isFile() || !souresFile.canRead())
			return;
		if (!targetFile.getParentFile().exists()) {
			targetFile.getParentFile().mkdirs();
		}
		if (targetFile.exists()) {
			targetFile.delete();
		}
		try {
			FileInputStream is = new FileInputStream(sPath);
			FileOutputStream os = new FileOutputStream(dPath);
			int read = 0;
			byte[] bytes = new byte[1024];
			// Copies in 1 KB chunks until read returns -1 at the end of the stream. Errors are
			// only logged, which can leave a partial target behind.
			while ((read = is.read(bytes)) > 0) {
				os.write(bytes, 0, read);
			}
			is.close();
			os.close();
		} catch (Exception e) {
			String error = e.getMessage();
			Log.e("readfile", error);
		}
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,int reqSize){		
			// 源图片的高度和宽度		
			final int height = options.outHeight;		
			final int width = options.outWidth;		
			int inSampleSize = 1;		
			// Only images larger than reqSize in some dimension are downsampled. Example:
			// 4000x3000 with reqSize 720 gives widthRatio round(5.56) = 6 and heightRatio
			// round(4.17) = 4, so 4 is returned and the decode is about 1000x750.
			if (height > reqSize || width > reqSize) {			
				// 计算出实际宽高和目标宽高的比率			
				final int heightRatio = Math.round((float) height/ (float) reqSize);			
				final int widthRatio = Math.round((float) width / (float) reqSize);			
				// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高			
				// 一定都会大于等于目标的宽和高。			
				inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
				Log.i("VideoUtil","inSampleSize = " + inSampleSize);
			}		
		return inSampleSize;	
	}
     
	 public static boolean scaleImage(String srcPath,String destPath,int reqSize){
		 boolean scaleFinish = true;
			try {
				File file  = new File(srcPath);
				if (!file.exists() || file.getTotalSpace() <= 1000) {
					return scaleFinish;
				}
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode only fills outWidth and outHeight and loads no pixels, so the
				// sample size can be chosen before the real decode. After the second decode, those
				// fields hold the downsampled size.
				options.inJustDecodeBounds = true;
				//获取图片的宽高信息
				BitmapFactory.decodeFile(srcPath, options); // 读取图片尺寸
				
				options.inSampleSize = calculateInSampleSize(options, reqSize);
				options.inJustDecodeBounds = false;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inTempStorage = new byte[100 * 1024]; 
				Bitmap bm = BitmapFactory.decodeFile(srcPath, options);
				float bW = options.outWidth;
				float bH = options.outHeight;
				Log.i("VideoUtil","options.outHeight = " + options.outHeight);
				Log.i("VideoUtil","options.outWidth = " + options.outWidth);
				 // 取宽和高中较大的比率来缩放图片
				 float scaleW = reqSize*1.0f/bW, scaleH = reqSize*1.0f/bH;
				 // The chain leaves the larger ratio in scale, so the shorter side ends up at
				 // reqSize. A 1000x750 decode with reqSize 720 gives scaleW 0.72 and scaleH 0.96,
				 // so scale is 0.96 and the result is 960x720.
				 float scale = scaleW;
				 if (scaleH == scaleW) {
					 scale = scaleH;
				}
				 else if (scaleH > scaleW)
				 {
					 scale = scaleH;
				}
				 else if (scaleH < scaleW)
				 {
					 scale = scaleW;
				}
				 
				Matrix matrix = new Matrix();
				
				matrix.postScale(scale, scale); // 长和宽放大缩小的比例
				// The source rectangle covers the whole decoded bitmap. A null bm from an
				// undecodable file throws here, and the outer catch turns the result false.
				Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0, (int)bW, (int)bH, matrix, false);
				
				File portraitFile = new File(destPath);
					try {
						FileOutputStream out = new FileOutputStream(portraitFile);
						if (resizeBmp.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
							out.flush();
							out.close();
						}

					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return false;
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
				
				// createBitmap can return bm itself when no scaling is needed, which is why each
				// recycle is guarded by isRecycled.
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				} 
				if (resizeBmp != null && !resizeBmp.isRecycled()) {
					resizeBmp.recycle();
				}
			} catch (Exception e) {
				scaleFinish = false;
				e.printStackTrace();
			}
		 return scaleFinish;
	 }
	
	 public static void clearDir(String path)
	 {
		File dir = new File(path);
		// A missing directory is created with mkdirs, and the call ends there.
		if (!dir.exists()  || !dir.isDirectory()){
			dir.mkdirs();
			return;
		}
		File[] childrens = dir.listFiles();
		if(childrens == null || childrens.length == 0){
			return;
		}
		// Only direct children are deleted. File.delete does not remove a non-empty subdirectory,
		// so any such folder stays.
		for(File child : childrens){
			child.delete();
		}
		dir.mkdir();
	 }
	 
	 public static File recreateFile(String path){
		File file = null; 
		try { 
			file = new File(path);
			// Any old file is removed, so the result is a new empty file. The result is null when
			// createNewFile throws.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		}  
		return file; 
	 }
	 
	 public static boolean hasAudioFile(String path){
		File dir = new File(path);
		if (!dir.exists() || !dir.isDirectory()){
			return false;
		}
		// Returns true only when path is an existing directory that holds an entry named
		// audio.aac.
		File file = new File(path+"/audio.aac");
		if (file.exists()){
			return true;
		}
		return false;
	 }
	 
	 public static Bitmap captureView(View view){
	        // The view must already be laid out: a zero width or height makes createBitmap throw.
	        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),view.getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bitmap);
	        view.draw(canvas);
	        return bitmap;
	 }
	    
	   public static boolean saveBitmap(Bitmap mBitmap,String path){
	        boolean flag = false;
	        try {
	            OutputStream fout = new FileOutputStream(path);
	            // The result is what compress returns. A path that cannot be opened gives false.
	            flag = mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
	            fout.flush();
	            fout.close();
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        return flag;
	    }
	   
    public static void appendToFile( String content,String fullFileName){
    	String strContent = content + "\r\n";
    	try {
			File file = new File(fullFileName);
			// Mode rwd creates the file if it is missing and writes synchronously to storage.
			// Seeking to the current length turns the write into an append of the text plus CRLF,
			// encoded in the platform default charset. Failures are only logged.
			RandomAccessFile raf = new RandomAccessFile(file, "rwd");
			raf.seek(file.length());
			raf.write(strContent.getBytes());
			raf.close();
		} catch (Exception e) {			
			Log.e("TestFile", "Error on write File:" + e);
		}
    }
    
    public static SceneItemBean loadSceneItem(String path){
    	Log.i("VideoUtil","path = " + path);
    	File file = new File(path);
    	// A missing folder is created here, and the call then returns null at the mvitemjson check
    	// below.
    	if (!file.exists()){
    		file.mkdir();
    	}
    	    	
    	String jsonpath = path + "/mvitemjson";
    	file = new File(jsonpath);
    	if (!file.exists()){
    		return null;
    	}
    	Log.i("VideoUtil","jsonpath = " + jsonpath);
    	String json = DataParser.readFile(jsonpath);
    	Log.i("VideoUtil","json = " + json);
    	
    	SceneItemBean item = DataParser.parseSceneItem(json);
    	if (item == null)
    		return null;
    	Log.i("VideoUtil","item.getAudioname() = " + item.getAudioname());
    	Log.i("VideoUtil","item.getVideoname() = " + item.getVideoname());
    	
    	String audiopath = path + "/" + item.getAudioname();
    	String videopath = path + "/" + item.getVideoname();
    	File aFile = new File(audiopath);
    	File vFile = new File(videopath);
    	
    	// The names are replaced with full paths before the existence check: audio a.aac in /x
    	// becomes /x/a.aac. If either file is missing, the result is null.
    	item.setVideoname(videopath);
    	item.setAudioname(audiopath);
    	
    	if (!aFile.exists() || !vFile.exists()){
    		return null;
    	}
    	
    	return item;
    	
    }
    
	public static void unzipFile(String zipPath,String outDir) throws IOException {
		ZipFile zipFile = new ZipFile(new File(zipPath), ZipFile.OPEN_READ);
		Enumeration<?> em = zipFile.entries();
		while (em.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) em.nextElement();
			String zipEntryName = entry.getName();
			String destPath = outDir + "/" + zipEntryName;
			// skip entries that would be written outside the output directory
			if (!new File(destPath).getCanonicalPath().startsWith(new File(outDir).getCanonicalPath() + File.separator)) {
				// This also skips an entry that resolves to outDir itself, because the prefix ends
				// with a separator.
				continue;
			}
			if (entry.isDirectory()) {
				// directory
				Log.i("VideoUtil","unzip dir" + zipEntryName);
				File folder = new File(destPath);
				if (!folder.exists()) {
					folder.mkdirs();
				}
			} else {
				// write file...
				Log.i("VideoUtil","unzip file" + zipEntryName);
				// The parent directory is cut at the last slash of destPath and created first, so
				// a file still unpacks when its folder has no entry of its own.
				String targetdir = destPath.substring(0, destPath.lastIndexOf("/"));
				File targetfile = new File(targetdir);
				if (!targetfile.exists()) {
					targetfile.mkdirs();
				}
				OutputStream os = new BufferedOutputStream(
						new FileOutputStream(outDir + "/" + zipEntryName));
				// data stream
				InputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
				byte[] buf = new byte[1024];
				int readEnd = -1;
				while ((readEnd = is.read(buf)) != -1) {
					os.write(buf, 0, readEnd);
				}
				os.close();
				is.close();
			}
		}
		// The archive is closed after all entries are handled. An IOException from any entry
		// propagates to the caller.
		zipFile.close();
	}
	
	/**   
	 * 图片缩放   
	 * @param source 要缩放的图片   
	 * @param width  新图片的宽   
	 * @param height 新图片的高   
	 * @return 返回新的图片   
	 */  
	public static Bitmap scaleBitmap(Bitmap source, int width, int height) {        //获得图片的宽高     
		// Width and height are scaled independently, so the aspect ratio changes unless the two
		// ratios match. For example, 200x100 to 100x100 uses scaleX 0.5 and scaleY 1.0. The final
		// argument turns on filtering.
		int bitmapWidth = source.getWidth();    
		int bitmapHeight = source.getHeight();    
		//计算出这次要缩放的比例
		float scaleX = ((float)width) / bitmapWidth;   
		float scaleY = ((float)height) / bitmapHeight;    //产生resize后的Bitmap对象     
		Matrix matrix = new Matrix();    matrix.postScale(scaleX, scaleY);    
		Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, bitmapWidth, bitmapHeight, matrix, true);    
		return bitmap;  
	}
	
	/**
	 * Orders File objects by last-modified time, oldest first. Because the Comparator is raw, each
	 * argument is cast, and a non-File element throws ClassCastException.
	 */
	public static class ModifiedTimeComparator implements Comparator {
 
        @Override
        public int compare(Object f1, Object f2) {
            return compareByModified((File) f1, (File) f2);
        }
 
        public int compareByModified(File f1, File f2) {
            // The long difference is mapped to -1, 0 or 1 rather than cast to int, since a cast
            // could overflow and flip the sign.
            long diff = f1.lastModified() - f2.lastModified();
            if(diff>0)
                return 1;
            else if(diff==0)
                return 0;
            else
                return -1;
        }
    }
	
	/**
	 * Walks srcPath depth first, visits each directory's entries oldest first, and adds only file
	 * paths to pathList. The list is filled in place and also returned. A missing srcPath is
	 * logged and leaves the list unchanged.
	 */
	public static List<String> collectFilePaths(String srcPath,List<String> pathList){
		File srcDir = new File(srcPath);
		if (!srcDir.exists()){
			Log.i("VideoUtil",srcPath + " not exist!");
		}else{
			File[] files = srcDir.listFiles(); // 获得当前目录下的文件和文件夹
			Arrays.sort(files, new ModifiedTimeComparator());
			for (File file : files) {
				if (file.isDirectory()) { // 是文件夹?
					collectFilePaths(file.getAbsolutePath(),pathList); // 递归
				} else {
					pathList.add(file.getAbsolutePath());
				}
			}
		}
		return pathList;
	}
}
