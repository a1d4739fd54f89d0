package com.dalnelor.maingame.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;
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
		// last .a(...) before .b().c(). Change a shared value in both. Here 2 * 1024 * 1024 is
		// 2,097,152 and 80 * 1024 * 1024 is 83,886,080.
		e_2 config = new e_2.a_2(
				context).a(
				defaultOptions())
				.a(3)
				.b(3)
				.a()
				.a(new com.c.a.a.b.a.h())
				.c(2 * 1024 * 1024)
				.f(80 * 1024 * 1024)
				.a(new com.c.a.a.a.b.c_2())
				.a(com.c.a.b.a.g.LIFO)
				.g(100)
				.a(c_2.t())
				.a(
						new com.c.a.b.d.a_2(context, 5 * 1000,
								30 * 1000)).b().c();
		d_2.a().a(config);
	}
	/**
	 * This is the same as initImageLoader, except that UrlImageDownloader replaces
	 * com.c.a.b.d.a_2. It gets the same 5 * 1000 and 30 * 1000 arguments.
	 */
	public static void initImageLoaderWithDownloader(Context context) {
		e_2 config = new e_2.a_2(
				context).a(
				defaultOptions())
				.a(3)
				.b(3)
				.a()
				.a(new com.c.a.a.b.a.h())
				.c(2 * 1024 * 1024)
				.f(80 * 1024 * 1024)
				.a(new com.c.a.a.a.b.c_2())
				.a(com.c.a.b.a.g.LIFO)
				.g(100)
				.a(c_2.t())
				.a(
						new UrlImageDownloader(context, 5 * 1000,
								30 * 1000)).b().c();
		d_2.a().a(config);
	}

	//默认显示项配置
	public static c_2 defaultOptions() {
		// Each call builds a new options object, and the same drawable goes to .a, .c and .d.
		// RGB_565 has no alpha and uses 2 bytes per pixel, half of ARGB_8888.
		c_2 options = new c_2.a_2()
				.a(R.mipmap.icon_error)
				.c(R.mipmap.icon_error)
				.d(R.mipmap.icon_error).b(false)
				.d(true).a(Bitmap.Config.RGB_565)
				.a(com.c.a.b.a.d_2.IN_SAMPLE_INT).d();
		return options;
	}
	//等级图片
	public static c_2 levelPicOptions() {
		c_2 options = new c_2.a_2()
				.a(R.mipmap.level_pic)
				.c(R.mipmap.level_pic)
				.d(R.mipmap.level_pic).b(false)
				.d(true).a(Bitmap.Config.RGB_565)
				.a(com.c.a.b.a.d_2.IN_SAMPLE_INT).d();
		return options;
	}
	//banner 图片
	public static c_2 bannerOptions() {
		c_2 options = new c_2.a_2()
				.a(R.mipmap.ico_banner)
				.c(R.mipmap.ico_banner)
				.d(R.mipmap.ico_banner).b(false)
				.d(true).a(Bitmap.Config.RGB_565)
				.a(com.c.a.b.a.d_2.IN_SAMPLE_INT).d();
		return options;
	}
	//美女推荐 图片
	public static c_2 girlFeatureOptions() {
		c_2 options = new c_2.a_2()
				.a(R.mipmap.ico_girlfeatrue)
				.c(R.mipmap.ico_girlfeatrue)
				.d(R.mipmap.ico_girlfeatrue).b(false)
				.d(true).a(Bitmap.Config.RGB_565)
				.a(com.c.a.b.a.d_2.IN_SAMPLE_INT).d();
		return options;
	}
	//游戏推荐 图片
	public static c_2 gameFeatureOptions() {
		c_2 options = new c_2.a_2()
				.a(R.mipmap.ico_gamefeatrue)
				.c(R.mipmap.ico_gamefeatrue)
				.d(R.mipmap.ico_gamefeatrue).b(false)
				.d(true).a(Bitmap.Config.RGB_565)
				.a(com.c.a.b.a.d_2.IN_SAMPLE_INT).d();
		return options;
	}
	//信息 图片
	public static c_2 infoOptions() {
		c_2 options = new c_2.a_2()
				.a(R.mipmap.ico_info)
				.c(R.mipmap.ico_info)
				.d(R.mipmap.ico_info).b(false)
				.d(true).a(Bitmap.Config.RGB_565)
				.a(com.c.a.b.a.d_2.IN_SAMPLE_INT).d();
		return options;
	}
	//游戏详情 图片
	public static c_2 gameDetailOptions() {
		c_2 options = new c_2.a_2()
				.a(R.mipmap.ico_gamedetial)
				.c(R.mipmap.ico_gamedetial)
				.d(R.mipmap.ico_gamedetial).b(false)
				.d(true).a(Bitmap.Config.RGB_565)
				.a(com.c.a.b.a.d_2.IN_SAMPLE_INT).d();
		return options;
	}
	//简单的配置
	public static c_2 plainOptions() {
		// Unlike the other option sets, this one passes no drawable at all.
		c_2 options = new c_2.a_2()
				.b(false)
				.d(true)
				.a(Bitmap.Config.RGB_565)
				.a(com.c.a.b.a.d_2.IN_SAMPLE_INT).d();
		return options;
	}
	
	/**
	 * ARGB_8888 keeps alpha at 4 bytes per pixel. The IN_SAMPLE_INT setting used by the plain
	 * option sets is not applied here.
	 */
	public static c_2 meOptions() {
		c_2 options = new c_2.a_2()
				.a(R.mipmap.me_pic)
				.c(R.mipmap.me_pic)
				.d(R.mipmap.me_pic).b(false)
				.d(true)
				.a(Bitmap.Config.ARGB_8888).a(new RoundedImageDisplayer(30))
				.d();
		return options;
	}
	
	/**
	 * This has the same shape as meOptions, but uses icon_error and com.c.a.b.c.d_2(20).
	 */
	public static c_2 roundedOptions() {
		c_2 options = new c_2.a_2()
				.a(R.mipmap.icon_error)
				.c(R.mipmap.icon_error)
				.d(R.mipmap.icon_error).b(false)
				.d(true)
				.a(Bitmap.Config.ARGB_8888).a(new com.c.a.b.c.d_2(20))
				.d();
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
		// With w=120 and h=90, "img/a_200x200.png?v=1" gives "img/a_120x90.png?v=1", and
		// "img/a.png" gives "img/a_120x90.png". A url rejected by StringUtils.isNotEmpty returns
		// "".
		String result = "";
		if (!StringUtils.isNotEmpty(url))
			return result;

		// 1.先把末尾的参数取出来
		String paraStr = "";
		String tempUrl = url;
		// A "?" at index 0 is not split off, because only indexOf > 0 counts. The query part is
		// re-appended unchanged.
		if (url.indexOf("?") > 0)
		{
			paraStr = url.substring(url.indexOf("?"));
			tempUrl = url.substring(0, url.indexOf("?"));
		}
		// 2.检查是否有 # 号
		if (tempUrl.indexOf("#") > 0)
		{
			// A fragment in the path is dropped, but one after "?" stays inside paraStr.
			tempUrl = tempUrl.substring(0, tempUrl.indexOf("#"));
		}
		// 3.取得新URL
		int index = tempUrl.lastIndexOf("_");
		// Size info is assumed only when an "x" before the last "." comes after the last "_".
		int index2 = tempUrl.lastIndexOf("x", tempUrl.lastIndexOf("."));
		// The path must contain a ".". Otherwise lastIndexOf gives -1 and substring(-1) throws
		// StringIndexOutOfBoundsException.
		String extStr = tempUrl.substring(tempUrl.lastIndexOf("."));
		if (index2 > 0 && index > 0 && index2 > index) {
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
