/*
 * Sets up the process-wide Universal Image Loader and supplies the DisplayImageOptions used across
 * the app. One of the two init methods is called once to install the shared configuration. Each
 * options builder returns a fresh object that callers pass to displayImage. buildThumbnailUrl
 * rewrites an image address so that it names a given width and height.
 */
package com.dalnelor.maingame.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.dalnelor.maingame.R;

/**
 * ImageLoader统一配置
 * 
 */
public class ImageLoaderHelper {

	/**
	 * 初始化通用配置
	 * 
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		// Both init methods build the same settings and differ only in the object passed to the
		// last .imageDownloader(...) before .writeDebugLogs().build(). Change a shared value in both. Here 2 * 1024 * 1024 is
		// 2,097,152 and 80 * 1024 * 1024 is 83,886,080.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).defaultDisplayImageOptions(
				defaultOptions())
				.threadPoolSize(3)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSize(2 * 1024 * 1024)
				.diskCacheSize(80 * 1024 * 1024)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheFileCount(100)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(context, 5 * 1000,
								30 * 1000)).writeDebugLogs().build();
		// init installs this configuration into the ImageLoader singleton, and it must run before
		// any displayImage call. The downloader gets a 5,000 ms connect timeout and a 30,000 ms
		// read timeout, at most 3 threads load at once, and LIFO serves the newest request first.
		// UIL keeps the first configuration and ignores later init calls until destroy() is
		// called.
		ImageLoader.getInstance().init(config);
	}
	/**
	 * This is the same as initImageLoader, except that UrlImageDownloader replaces
	 * BaseImageDownloader. It gets the same 5 * 1000 and 30 * 1000 arguments.
	 */
	public static void initImageLoaderWithDownloader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).defaultDisplayImageOptions(
				defaultOptions())
				.threadPoolSize(3)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSize(2 * 1024 * 1024)
				.diskCacheSize(80 * 1024 * 1024)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheFileCount(100)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new UrlImageDownloader(context, 5 * 1000,
								30 * 1000)).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}

	//默认显示项配置
	public static DisplayImageOptions defaultOptions() {
		// Each call builds a new options object, and the same drawable goes to all three show* calls.
		// RGB_565 has no alpha and uses 2 bytes per pixel, half of ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.icon_error)
				.showImageForEmptyUri(R.mipmap.icon_error)
				.showImageOnFail(R.mipmap.icon_error).cacheInMemory(false)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		// Images are cached on disk only, and IN_SAMPLE_INT lets UIL shrink a large image by a
		// whole-number subsample factor while decoding.
		return options;
	}
	//等级图片
	public static DisplayImageOptions levelPicOptions() {
		// This builder and the builders up to gameDetailOptions repeat the defaultOptions settings
		// with a different placeholder drawable. A change to the shared caching or decode settings
		// must be made in each of them.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.level_pic)
				.showImageForEmptyUri(R.mipmap.level_pic)
				.showImageOnFail(R.mipmap.level_pic).cacheInMemory(false)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		return options;
	}
	//banner 图片
	public static DisplayImageOptions bannerOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.ico_banner)
				.showImageForEmptyUri(R.mipmap.ico_banner)
				.showImageOnFail(R.mipmap.ico_banner).cacheInMemory(false)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		return options;
	}
	//美女推荐 图片
	public static DisplayImageOptions girlFeatureOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.ico_girlfeatrue)
				.showImageForEmptyUri(R.mipmap.ico_girlfeatrue)
				.showImageOnFail(R.mipmap.ico_girlfeatrue).cacheInMemory(false)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		return options;
	}
	//游戏推荐 图片
	public static DisplayImageOptions gameFeatureOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.ico_gamefeatrue)
				.showImageForEmptyUri(R.mipmap.ico_gamefeatrue)
				.showImageOnFail(R.mipmap.ico_gamefeatrue).cacheInMemory(false)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		return options;
	}
	//信息 图片
	public static DisplayImageOptions infoOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.ico_info)
				.showImageForEmptyUri(R.mipmap.ico_info)
				.showImageOnFail(R.mipmap.ico_info).cacheInMemory(false)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		return options;
	}
	//游戏详情 图片
	public static DisplayImageOptions gameDetailOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.ico_gamedetial)
				.showImageForEmptyUri(R.mipmap.ico_gamedetial)
				.showImageOnFail(R.mipmap.ico_gamedetial).cacheInMemory(false)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		return options;
	}
	//简单的配置
	public static DisplayImageOptions plainOptions() {
		// No placeholder drawables are set, so none of the loading, empty-uri or failure cases has
		// a drawable of its own.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		return options;
	}
	
	public static DisplayImageOptions meOptions() {
		// Unlike the builders above, this uses ARGB_8888, which takes 4 bytes per pixel and keeps
		// alpha, and sets no imageScaleType, so the scale type stays at UIL's default. The
		// displayer is the RoundedBitmapDisplayer from this package, built with 30.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.me_pic)
				.showImageForEmptyUri(R.mipmap.me_pic)
				.showImageOnFail(R.mipmap.me_pic).cacheInMemory(false)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new RoundedBitmapDisplayer(30))
				.build();
		return options;
	}
	
	/**
	 * This has the same shape as meOptions, but uses icon_error and UIL's RoundedBitmapDisplayer(20).
	 */
	public static DisplayImageOptions roundedOptions() {
		// The fully qualified name selects the library's displayer rather than the package-level
		// RoundedBitmapDisplayer that meOptions resolves to.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.icon_error)
				.showImageForEmptyUri(R.mipmap.icon_error)
				.showImageOnFail(R.mipmap.icon_error).cacheInMemory(false)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(20))
				.build();
		return options;
	}



	/**
	 * 从一个原图地址得到指定尺寸的缩略图地址。例：1.原图地址为：中文_200x200.png
	 * 缩略图地址为：中文_{w}x{h}.png 2.原图地址为：中文.png 缩略图地址为：中文_{w}x{h}.png
	 * 
	 * @return 缩略图地址
	 */
	public static String buildThumbnailUrl(final String url, int w, int h)
	{
		String result = "";
		// An empty result comes back whenever StringUtils.isNotEmpty rejects url.
		if (!StringUtils.isNotEmpty(url))
			return result;

		// 1.先把末尾的参数取出来
		String paraStr = "";
		String tempUrl = url;
		// A "?" at index 0 is not split off. Otherwise everything from the first "?" becomes
		// paraStr and is appended unchanged: "a/p.png?v=1" gives tempUrl "a/p.png" and paraStr
		// "?v=1".
		if (url.indexOf("?") > 0)
		{
			paraStr = url.substring(url.indexOf("?"));
			tempUrl = url.substring(0, url.indexOf("?"));
		}
		// 2.检查是否有 # 号
		if (tempUrl.indexOf("#") > 0)
		{
			// A fragment before the query is dropped and not added back; a "#" inside paraStr
			// stays in place.
			tempUrl = tempUrl.substring(0, tempUrl.indexOf("#"));
		}
		// 3.取得新URL
		int index = tempUrl.lastIndexOf("_");
		// Size info is assumed only when what lies between the last "_" and the last "." reads
		// like 200x200.
		int index2 = tempUrl.lastIndexOf("x", tempUrl.lastIndexOf("."));
		// tempUrl must contain a "."; otherwise lastIndexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		String extStr = tempUrl.substring(tempUrl.lastIndexOf("."));
		// Trace with w=100, h=80: "img/pic_200x200.png" has "200x200" after its last "_", so it
		// becomes "img/pic_100x80.png". "img/pic.png" takes the else branch and becomes
		// "img/pic_100x80.png". "img/a_b.png" has no "x" before the dot, so it becomes
		// "img/a_b_100x80.png".
		if (index2 > 0 && index > 0 && index2 > index
				&& tempUrl.substring(index + 1, tempUrl.lastIndexOf(".")).matches("\\d+x\\d+")) {
			// 有尺寸信息
			AppLog.logInfo("缩略图1",tempUrl.substring(0, index) + "_" + w + "x" + h + extStr + paraStr);
			result = tempUrl.substring(0, index) + "_" + w + "x" + h + extStr + paraStr;
		} else {
			// 没有尺寸信息
			AppLog.logInfo("缩略图2",tempUrl.substring(0, tempUrl.lastIndexOf(".")) + "_" + w + "x" + h + extStr + paraStr);
			result = tempUrl.substring(0, tempUrl.lastIndexOf(".")) + "_" + w + "x" + h + extStr + paraStr;
		}
		return result;
	}



}
