/*
 * Static helpers with no shared state. getData blocks on the network, so callers run it off the
 * main thread, as ImageLoader does.
 */
package com.example.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.ImageView;

import com.example.file.mode.WebServiceItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 常用工具
 */
public class Utils {

	/**
	 * 取网址的内容：type为String.class时返回文本（UTF-8），为Bitmap.class时返回图片
	 */
	public static Object getData(String url, Class<?> type) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = conn.getInputStream();
			// Any type other than Bitmap.class takes the text path.
			if (type == Bitmap.class) {
				// decodeStream returns null for data it can't decode; ImageLoader treats a null
				// result as nothing to show.
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			}
			// The whole body is collected before decoding, so a multi-byte UTF-8 character split
			// across two 4096-byte reads still decodes intact.
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1)
				buf.write(b, 0, n);
			in.close();
			return new String(buf.toByteArray(), "UTF-8");
		} finally {
			// Runs even when getInputStream throws, for example on an HTTP error status, so the
			// connection is always released.
			conn.disconnect();
		}
	}

	/**
	 * 轮播数据：[{img_url, img_linkurl, img_titlename}, ...]
	 */
	public static List<WebServiceItem> fromJson(String json) {
		// The anonymous TypeToken keeps the generic List<WebServiceItem> type, which a plain class
		// literal would lose to erasure.
		return new Gson().fromJson(json, new TypeToken<List<WebServiceItem>>() {
		}.getType());
	}

	public static String toJson(List<WebServiceItem> list) {
		return new Gson().toJson(list);
	}

	/**
	 * 资源类型编码对应的名称
	 */
	public static String GetResType(String code) {
		// null is mapped to "" because a switch on a null String throws; trimming lets " 2 " match
		// "2", and an unknown code falls to the default.
		switch (code == null ? "" : code.trim()) {
		case "1":
			return "试题";
		case "2":
			return "课件";
		case "3":
			return "教案";
		case "4":
			return "学案";
		case "5":
			return "素材";
		case "6":
			return "视频";
		case "7":
			return "试卷";
		default:
			return "其他";
		}
	}

	public static boolean isEmail(String s) {
		return s != null
				&& Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", s.trim());
	}

	/**
	 * 外部存储目录（下载文件存放处）
	 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().toString();
	}

	/**
	 * 把text画成二维码，显示在imageView中
	 */
	public static void createImage(String text, int width, int height, ImageView imageView) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// The UTF-8 hint lets non-ASCII text be encoded; the matrix comes back at the
			// requested width by height.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
			// Row-major layout: pixel (x, y) sits at y*width+x, so with width 200 the point (3, 1)
			// lands at 203.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++)
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			imageView.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
