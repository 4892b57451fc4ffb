/*
 * Static helpers shared across the app. The *nowscale family resizes a view's layout params by a
 * device scale factor; the rest check phone numbers, convert and list dates, and save or downscale
 * bitmaps. Every scaling method rereads the factor stored under the key nowscale through
 * UrlVO.getShareData, writes it into the static nowscale field, then multiplies whichever of width
 * and height is nonzero. The typeface fields are plain static slots: each getter returns null
 * until its setter has run.
 */
package com.example.jiyiqing.oaxisi.staticpackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.jiyiqing.oaxisi.urlget.UrlVO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class StaticData {

	public static boolean islogin;//登录状态
	public static float screenwidth;//适配的宽
	public static float screenheight;//适配的高
	/**
	 * Every scaling call below overwrites this field with the stored value, so it holds whatever
	 * was last read.
	 */
	public static float nowscale;//现在手机的比例
	public static float highscale;//比例最大值
	public static ArrayList<String> selectdatalist = new ArrayList<>();
	public static Typeface typeface;//app字体
	public static Typeface typefacetitle;//app模块字体
	public static Typeface typefacedongqing;//app数字字体
	public static Typeface getTypefacedongqing() {
		return typefacedongqing;
	}

	public static void setTypefacedongqing(Typeface typefacedongqing) {
		StaticData.typefacedongqing = typefacedongqing;
	}

	public static Typeface getTypefacetitle() {
		return typefacetitle;
	}

	public static void setTypefacetitle(Typeface typefacetitle) {
		StaticData.typefacetitle = typefacetitle;
	}

	public static Typeface getTypeface() {
		return typeface;
	}

	public static void setTypeface(Typeface typeface) {
		StaticData.typeface = typeface;
	}

	/**
	 * A dimension passed as 0 is left as it is; otherwise it becomes the design size times the
	 * scale, truncated toward zero, so w=500 with a scale of 1.5 gives 750. A stored value that
	 * does not parse as a float makes Float.valueOf throw NumberFormatException.
	 */
	public static void viewpaperscarle(ViewPager vp, int w, int h) {
		nowscale = Float.valueOf(UrlVO.getShareData("nowscale",
				MyApplication.getInstance().getApplicationContext()));
		ViewGroup.LayoutParams lp = vp.getLayoutParams();
		if (h != 0) {
			lp.height = (int) (h * nowscale);
		}
		if (w != 0) {
			lp.width = (int) (w * nowscale);
		}

		vp.setLayoutParams(lp);
	}

	// 文本框
	public static void textviewnowscale(TextView tv, int w, int h) {
		nowscale = Float.valueOf(UrlVO.getShareData("nowscale",
				MyApplication.getInstance().getApplicationContext()));
		ViewGroup.LayoutParams lp = tv.getLayoutParams();
		if (h != 0) {
			lp.height = (int) (h * nowscale);
		}
		if (w != 0) {
			lp.width = (int) (w * nowscale);
		}
		tv.setLayoutParams(lp);
	}

	// 图片框
	public static void imageviewnowscale(ImageView tv, int w, int h) {
		nowscale = Float.valueOf(UrlVO.getShareData("nowscale",
				MyApplication.getInstance().getApplicationContext()));
		ViewGroup.LayoutParams lp = tv.getLayoutParams();
		if (h != 0) {
			lp.height = (int) (h * nowscale);
		}
		if (w != 0) {
			lp.width = (int) (w * nowscale);
		}
		tv.setLayoutParams(lp);
	}

	// 按钮
	public static void buttonnowscale(Button img, int w, int h) {
		nowscale = Float.valueOf(UrlVO.getShareData("nowscale",
				MyApplication.getInstance().getApplicationContext()));
		ViewGroup.LayoutParams lp = img.getLayoutParams();
		if (h != 0) {
			lp.height = (int) (h * nowscale);
		}
		if (w != 0) {
			lp.width = (int) (w * nowscale);
		}
		img.setLayoutParams(lp);
	}

	// 线性布局
	public static void linearlayoutnowscale(LinearLayout lin, int w, int h) {
		nowscale = Float.valueOf(UrlVO.getShareData("nowscale",
				MyApplication.getInstance().getApplicationContext()));

		ViewGroup.LayoutParams lp = lin.getLayoutParams();
		if (h != 0) {
			lp.height = (int) (h * nowscale);
		}
		if (w != 0) {
			lp.width = (int) (w * nowscale);
		}

		lin.setLayoutParams(lp);
	}

	public static void relativeLayoutnowscale(RelativeLayout lin, int w, int h) {
		nowscale = Float.valueOf(UrlVO.getShareData("nowscale",
				MyApplication.getInstance().getApplicationContext()));
		ViewGroup.LayoutParams lp = lin.getLayoutParams();
		if (h != 0) {
			lp.height = (int) (h * nowscale);
		}
		if (w != 0) {
			lp.width = (int) (w * nowscale);
		}
		lin.setLayoutParams(lp);
	}

	// SeekBar
	public static void seekbarnowscale(SeekBar se, int w, int h) {
		nowscale = Float.valueOf(UrlVO.getShareData("nowscale",
				MyApplication.getInstance().getApplicationContext()));
		ViewGroup.LayoutParams lp = se.getLayoutParams();
		if (h != 0) {
			lp.height = (int) (h * nowscale);
		}
		if (w != 0) {
			lp.width = (int) (w * nowscale);
		}
		se.setLayoutParams(lp);
	}
	public static void editTextnowscale(EditText lin, int w, int h) {
		nowscale = Float.valueOf(UrlVO.getShareData("nowscale",
				MyApplication.getInstance().getApplicationContext()));
		ViewGroup.LayoutParams lp = lin.getLayoutParams();
		if (h != 0) {
			lp.height = (int) (h * nowscale);
		}
		if (w != 0) {
			lp.width = (int) (w * nowscale);
		}

		lin.setLayoutParams(lp);
	}

	// ViewPaper
	public static void viewpapernowscale(ViewPager vp, int w, int h) {
		nowscale = Float.valueOf(UrlVO.getShareData("nowscale",
				MyApplication.getInstance().getApplicationContext()));
		ViewGroup.LayoutParams lp = vp.getLayoutParams();
		if (h != 0) {
			lp.height = (int) (h * nowscale);
		}
		if (w != 0) {
			lp.width = (int) (w * nowscale);
		}
		vp.setLayoutParams(lp);
	}

	// HorizontalScrollView
	public static void hscrollnowscale(HorizontalScrollView vp, int w, int h) {
		nowscale = Float.valueOf(UrlVO.getShareData("nowscale",
				MyApplication.getInstance().getApplicationContext()));
		ViewGroup.LayoutParams lp = vp.getLayoutParams();
		if (h != 0) {
			lp.height = (int) (h * nowscale);
		}
		if (w != 0) {
			lp.width = (int) (w * nowscale);
		}
		vp.setLayoutParams(lp);

	}

	/**
	 * Unlike the view helpers, this only changes the given params object; the size takes effect
	 * once the caller assigns those params to a view or adds a view with them.
	 */
	public static void layoutParamsScale(ViewGroup.LayoutParams itemParams, int w, int h) {
		nowscale = Float.valueOf(UrlVO.getShareData("nowscale",
				MyApplication.getInstance().getApplicationContext()));
		if (h != 0) {
			itemParams.height = (int) (h * nowscale);
		}
		if (w != 0) {
			itemParams.width = (int) (w * nowscale);
		}
	}

	/**
	 * Writes w and h as given, without multiplying by the scale, so callers pass final pixel
	 * sizes; 0 still leaves a dimension unchanged.
	 */
	public static void layoutParamsnowScale(ViewGroup.LayoutParams itemParams, int w, int h) {
		nowscale = Float.valueOf(UrlVO.getShareData("nowscale",
				MyApplication.getInstance().getApplicationContext()));
		if (h != 0) {
			itemParams.height = h;
		}
		if (w != 0) {
			itemParams.width = w;
		}
	}
	
	// radiogroup
	public static void radiogroupnowscale(RadioGroup vp, int w, int h) {
		nowscale = Float.valueOf(UrlVO.getShareData("nowscale",
				MyApplication.getInstance().getApplicationContext()));
		ViewGroup.LayoutParams lp = vp.getLayoutParams();
		if (h != 0) {
			lp.height = (int) (h * nowscale);
		}
		if (w != 0) {
			lp.width = (int) (w * nowscale);
		}
		vp.setLayoutParams(lp);
	}

	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits starting with 13 to 19. For example, 13812345678 and
		// 17812345678 match, while 12812345678 does not.
		String telRegex = "[1][3-9]\\d{9}";// "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3到9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。

		// matches needs the whole string to fit the pattern, so spaces, dashes or a leading
		// country code make it fail; null and empty return false before any matching.
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	/**
	 * The text before 'T' becomes the date, and the text after it minus its last six characters
	 * becomes the time; for input ending in an offset such as +08:00, that offset is dropped. The
	 * result is parsed as GMT and reformatted as yyyy-MM-dd HH:mm:ss in the device's default zone.
	 * If parsing fails the input is returned unchanged, and input with no 'T' throws from
	 * substring before the try is reached.
	 */
	public static String GTMToLocal(String GTMDate) {
		int tIndex = GTMDate.indexOf("T");
		String dateTemp = GTMDate.substring(0, tIndex);
		String timeTemp = GTMDate.substring(tIndex + 1, GTMDate.length() - 6);
		String convertString = dateTemp + " " + timeTemp;
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

		if (GTMDate != null) {
			try {
				format.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
				Date result_date = format.parse(convertString);
				long result_time = result_date.getTime();
				// The same formatter is reused: switching its zone after parsing turns the GMT
				// instant into local wall-clock text.
				format.setTimeZone(TimeZone.getDefault());
				GTMDate = format.format(result_time);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return GTMDate;
	}

	/**
	 * Lists every day from stratstr to endstr inclusive as yyyy-MM-dd strings. A start after the
	 * end gives an empty list and equal dates give one entry. A parse failure also gives an empty
	 * list, since both dates are parsed before the loop.
	 */
	public static ArrayList<String> alldate(String stratstr, String endstr) {
		ArrayList<String> dateArr = new ArrayList<String>();
		try {
			// 时间工具类
			Calendar startCalendar = Calendar.getInstance();
			Calendar endCalendar = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINA);

			Date startDate = sdf.parse(stratstr);
			Date endDate = sdf.parse(endstr);
			startCalendar.setTime(startDate);
			endCalendar.setTime(endDate);
			// 将每天按照当天的格式输出到集合中去
			while (startCalendar.getTimeInMillis() <= endCalendar
					.getTimeInMillis()) {
				dateArr.add(sdf.format(startCalendar.getTime()));
				startCalendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dateArr;
	}

	/**
	 * Returns true when str is today or an earlier day, false for a later day, and null when str
	 * does not parse as yyyy-MM-dd.
	 */
	public static Boolean getBig(String str) {
		Boolean flag = null;
		try {
			Date nowdate = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINA);
			Date d = sdf.parse(str);
			String dateString = sdf.format(nowdate);
			// The parsed date is midnight of that day, so before(nowdate) is true for today and
			// every past day and false for future ones; the string match settles today directly.
			if(str.equals(dateString)){
				flag = true;
			}else{
				flag = d.before(nowdate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}
	/**
	 * Writes mBitmap as a quality-100 JPEG named filename in an oaxisi folder under external
	 * storage, replacing any file of that name and creating the folder if needed. It returns the
	 * full path, or on any failure the text "null" rather than a null reference, so callers must
	 * compare against that text.
	 */
	public static String createDir(String filename,Bitmap mBitmap){
		
		File sdcardDir = Environment.getExternalStorageDirectory();
		String path = sdcardDir.getPath()+"/oaxisi"; 
		File path1 = new File(path);
		if (!path1.exists()) {
			path1.mkdirs();
		}
		path = path + "/" + filename; 
		File picf = new File(path); 
		// The stream is closed when the block ends, also when compress or flush throws.
		try (FileOutputStream fOut = new FileOutputStream(picf)) {  
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut); 
		fOut.flush();  
		
		} catch (FileNotFoundException e) { 
			e.printStackTrace(); 
			path = "null";
		} catch (Exception e) { 
			e.printStackTrace(); 
			path = "null";
			} 
		
		return path; 
	}
	
	/**
	 * Decodes in two passes. The first, with inJustDecodeBounds, only fills outWidth and
	 * outHeight, and these pick an inSampleSize that brings the image near 480 wide or 800 high.
	 * The second pass decodes at that reduced size, and compressImage then shrinks its JPEG size.
	 */
	public static Bitmap getimage(String srcPath, Bitmap bitmap) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		// 缩放比，由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// For example, a 1920x1080 image is wider than 480, so be = (int)(1920/480) = 4; a
		// 1080x1920 image is taller than 800, so be = (int)(1920/800) = 2. Square images match
		// neither branch and keep be = 1.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		// A missing or undecodable file gives null, which is returned as it is.
		return bitmap == null ? null : compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
	}

	/**
	 * Re-encodes image as JPEG at falling quality until it fits the size limit, then decodes the
	 * last bytes into a new Bitmap; the input bitmap itself is not changed.
	 */
	public static Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// The size test uses integer division, so up to 103,423 bytes still counts as 100 KB and
		// ends the loop.
		int options = 100;
		// The loop stops once the JPEG is at most 100 KB. Its first pass repeats quality 100, and
		// quality goes down by 10 each time. After quality 0 it stops, keeping the quality 0 JPEG
		// even if that is still over 100 KB.
		while (baos.toByteArray().length / 1024 > 100 && options >= 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}

		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}
	/**
	 * The inPurgeable and inInputShareable hints are ignored on newer platform versions. The
	 * resource stream is closed after decoding; null when it cannot be read.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// 获取资源图片
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		try (InputStream is = context.getResources().openRawResource(resId)) {
			return BitmapFactory.decodeStream(is, null, opt);
		} catch (IOException e) {
			return null;
		}
	}
}
