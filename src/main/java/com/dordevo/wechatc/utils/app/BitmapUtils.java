/*
 * Static helpers that resize, rotate and compress bitmaps, read a rotation angle from EXIF data
 * and grab a frame from a video. Most resizers share one pattern. A bounds-only decode reads the
 * size, a full decode loads the pixels, and a Matrix scales them through Bitmap.createBitmap. The
 * input is recycled only when a distinct bitmap comes back. No method keeps state between calls.
 */
package com.dordevo.wechatc.utils.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import com.dordevo.wechatc.R;
import com.dordevo.wechatc.utils.ObjectsUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 1.动态设置图像的尺寸<br>
 * 2.按比例压缩<br>
 */

public class BitmapUtils {

	/**
	 * The factor is newWidth over width. newWidth 300 over width 500 gives 0.6. Over width 700 it
	 * gives 0.43. A newWidth of 0 or less means 300.
	 */
	public static Bitmap getZoomInBitmap(String imagePath,int newWidth) {
		// A missing file returns null before any decoding.
		File imageFile = new File(imagePath);
		if (!imageFile.exists()) {
			return null;
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// set 'true', will not allocate memory
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
		// outHeight.
		BitmapFactory.decodeFile(imagePath, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;

		// set 'false', allocate memory
		opts.inJustDecodeBounds = false;
		Bitmap inbmp = BitmapFactory.decodeFile(imagePath, opts);
		newWidth = newWidth <= 0 ? 300 : newWidth;
		float scaleX = 1;
		float scaleY = 1;
		if (width >= newWidth) {
			scaleX = (float) (newWidth * 1.0 / width);
		}
		if (height > newWidth) {
			scaleY = (float) (newWidth * 1.0 / width);
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);

		// 建立新的bitmap
		Bitmap outbmp = Bitmap.createBitmap(inbmp, 0, 0, width, height, matrix, false);
		// createBitmap can return the source itself when the matrix changes nothing. Recycling in
		// that case would ruin the returned bitmap, so only a distinct input is recycled.
		if (inbmp != outbmp) {
			inbmp.recycle();
		}
		return outbmp;
	}

	/**
	 * Enlarges small images by whole-number factors. With the default 80 and a 30 px wide image,
	 * 80/30 = 2.67, which rounds to 3. An image wider than newWidth keeps factor 1 on X. A
	 * newWidth of 0 or less means 80.
	 */
	public static Bitmap getZoomOutBitmap(String imagePath, int newWidth) {
		File imageFile = new File(imagePath);
		if (!imageFile.exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// set 'true', will not allocate memory
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;

		// set 'false', allocate memory
		opts.inJustDecodeBounds = false;
		Bitmap inbmp = BitmapFactory.decodeFile(imagePath, opts);
		newWidth = newWidth <= 0 ? 80 : newWidth;
		float scaleX = 1;
		float scaleY = 1;
		if (width <= newWidth) {
			scaleX = (float) Math.round(newWidth * 1.0 / width);
		}
		if (height <= newWidth) {
			scaleY = (float) Math.max(1, Math.round(newWidth * 1.0 / width));
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);

		// 建立新的bitmap
		Bitmap outbmp = Bitmap.createBitmap(inbmp, 0, 0, width, height, matrix, false);
		if (inbmp != outbmp) {
			inbmp.recycle();
		}
		return outbmp;
	}

	/**
	 * Stretches a drawable resource to width x height. Each axis scales on its own, so the aspect
	 * ratio is not kept.
	 */
	public static Bitmap getScaleBitmap(Context context, int id, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// set 'true', will not allocate memory
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), id, opts);
		int oldWidth = opts.outWidth;
		int oldHeight = opts.outHeight;
		// set 'false', allocate memory
		opts.inJustDecodeBounds = false;
		Bitmap inbmp = BitmapFactory.decodeResource(context.getResources(), id,opts);

		float scaleX = 1;
		float scaleY = 1;
		if (oldWidth >= width) {
			scaleX = MathUtils.div(width,oldWidth);
		}else{
			scaleX = MathUtils.div(width,oldWidth);
		}
		if(oldHeight >= height){
			scaleY = MathUtils.div(height, oldHeight);
		}else{
			scaleY = MathUtils.div( height,oldHeight);
		}

		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);

		// 建立新的bitmap
		Bitmap outbmp = Bitmap.createBitmap(inbmp, 0, 0, oldWidth, oldHeight, matrix, false);
		if (inbmp != outbmp) {
			inbmp.recycle();
		}
		return outbmp;
	}

	/**
	 * Clamps each side on its own. A side of at least newWidth shrinks to newWidth, a side of at
	 * most newHeight grows to newHeight, and anything between keeps factor 1. The defaults are 300
	 * and 80. Example: 600 x 50 scales X by 300/600 and Y by 80/50, ending near 300 x 80.
	 */
	public static Bitmap getScaleBitmap(String imagePath,  int newWidth,int newHeight) {
		File imageFile = new File(imagePath);
		if (!imageFile.exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// set 'true', will not allocate memory
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		int oldWidth = opts.outWidth;
		int oldHeight = opts.outHeight;

		// set 'false', allocate memory
		opts.inJustDecodeBounds = false;
		Bitmap inbmp = BitmapFactory.decodeFile(imagePath, opts);
		DecimalFormat decimalFormat= new DecimalFormat("#.#");

		newWidth = newWidth <= 0 ? 300 : newWidth;
		newHeight = newHeight <=0? 80:newHeight;

		float scaleX = 1;
		float scaleY = 1 ;
		if (oldWidth >= newWidth){
			scaleX = MathUtils.div(newWidth,oldWidth);
		} else if (oldWidth <= newHeight){
			scaleX = MathUtils.div(newHeight,oldWidth);
		}else{
			scaleX = 1;
		}

		if(oldHeight >= newWidth){
			scaleY = MathUtils.div(newWidth, oldHeight);
		} else if(oldHeight <= newHeight){
			scaleY = MathUtils.div(newHeight, oldHeight);
		}else{
			scaleY = 1;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);

		// 建立新的bitmap
		Bitmap outbmp = Bitmap.createBitmap(inbmp, 0, 0, oldWidth, oldHeight, matrix, false);
		if (inbmp != outbmp) {
			inbmp.recycle();
		}
		return outbmp;
	}

	/**
	 * 获取网络视频第一帧图片
	 * @param videoUrl
	 * @return
	 */
	public static Bitmap getNetVideoBitmap(String videoUrl) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		try {
			//根据文件地址设置要获取的文件
			 if (videoUrl.startsWith("http://") || videoUrl.startsWith("https://")) {
				 retriever.setDataSource(videoUrl, new HashMap<String, String>());
			 } else {
				 retriever.setDataSource(videoUrl);
			 }
			 bitmap = retriever.getFrameAtTime();
		 } catch(IllegalArgumentException e) {
			 e.printStackTrace();
		 }finally{
			 try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
		 }

		return bitmap;
	}

	/**
	 * 读取图片的旋转的角度
	 *
	 * @param path
	 *            图片绝对路径
	 * @return 图片的旋转角度
	 */
	public static int getImageDegree(String path) {
		// Returns 90, 180 or 270 for those EXIF rotations. A normal, missing or any other
		// orientation value gives 0, and a file that cannot be read gives -1.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			degree = -1;
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 把bitmap变换为degree角度的位图
	 *
	 * @param degree
	 *            要变换的角度度
	 * @param bitmap
	 *            原图
	 * @return 变换角度后的新图
	 */
	public static Bitmap rotateImage(int degree, Bitmap bitmap) {
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		// For 90 or 270 degrees, the result's width and height are swapped.
		matrix.postRotate(degree);
		// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/** 压缩图片使其不超过maxSize，如果已经小于maxSize则不压缩 */
	public static byte[] compressBitmap(int maxSize, Bitmap mBitmap) {
		double oldWidth = mBitmap.getWidth();
		double oldHeight = mBitmap.getHeight();
		double newWidth;
		double newHeight;
		// First caps the shorter side at 1080 px, keeping the aspect ratio. For example, 4000 x
		// 3000 becomes 1440 x 1080 and 2000 x 2000 becomes 1080 x 1080. Smaller images keep their
		// size.
		if (oldWidth > oldHeight && oldHeight > 1080) {
			newWidth = oldWidth * 1080 / oldHeight;
			newHeight = 1080;
		} else if (oldWidth <= oldHeight && oldWidth > 1080) {
			newWidth = 1080;
			newHeight = oldHeight * 1080 / oldWidth;
		} else {
			newWidth = oldWidth;
			newHeight = oldHeight;
		}

		Matrix newMatrix  = new  Matrix();
		newMatrix.postScale((float) newWidth / mBitmap.getWidth(), (float) newHeight / mBitmap.getHeight());

		// 建立新的bitmap
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), newMatrix, true);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// 循环判断如果压缩后图片是否大于
		int options = 91;
		while (baos.toByteArray().length / 1024 > maxSize) { // 循环判断如果压缩后图片是否大于maxSize,大于继续压缩
			baos.reset();// 重置baos即清空baos
			mBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
			if (options <= 1) {
				break;// 压缩到1%
			}
		}
		return baos.toByteArray();
	}

	/**
	 * 获取图片
	 * @param context
	 * @param icon
	 * @return the scaled image, or the error placeholder image if the file can't be decoded
	 */
	public static Bitmap getBitmap(Context context, String icon) {
		// Limits are 150 and 40 density units in pixels. The box is square because maxHeight
		// reuses maxWidthPixels.
		int maxWidthPixels = (int) (150 * DensityUtils.getDensity(context));
		int miniWidthPixels = (int) (40 * DensityUtils.getDensity(context));
		Bitmap oldBitmap = BitmapFactory.decodeFile(ObjectsUtils.composeLocalImgPath(icon, false));
		if (oldBitmap == null) {
			// A missing or undecodable file falls back to the error drawable, so a bad icon still
			// yields a bitmap.
			oldBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.rc_image_error);
		}

		/**
		 * 新建一个ARGB_8888的bitmap，把原图缩放画到上面
		 */
		double oldWidth = oldBitmap.getWidth();

		double oldHeight = oldBitmap.getHeight();
		double newWidth = oldWidth;
		double newHeight = oldHeight;
		double maxWidth = maxWidthPixels;
		double maxHeight = maxWidthPixels;
		// The same grow-then-shrink steps as VideoHandler.getBitmap fit the image inside the
		// square while keeping its aspect.
		if (oldHeight < maxHeight) {
			newHeight = maxHeight;
			newWidth = oldWidth * maxHeight / oldHeight;
		}
		if (newWidth < maxWidth) {
			newHeight = newHeight * maxWidth / newWidth;
			newWidth = maxWidth;
		}
		if (newHeight > maxHeight) {
			newWidth = newWidth * maxHeight / newHeight;
			newHeight = maxHeight;
		}
		if (newWidth > maxWidth) {
			newHeight = newHeight * maxWidth / newWidth;
			newWidth = maxWidth;
		}

		// The 40-unit floor applies to each side separately after the fit and can change the
		// aspect. Example at density 2: 1000 x 100 fits to 300 x 30, then the height rises to 80,
		// giving 300 x 80.
		double minWidth = miniWidthPixels;
		double minHeight = miniWidthPixels;
		newWidth = newWidth < minWidth ? minWidth : newWidth;
		newHeight = newHeight < minHeight ? minHeight : newHeight;
		Bitmap bitmap = Bitmap.createBitmap((int) newWidth, (int) newHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, (int) newWidth, (int) newHeight);
		paint.setAntiAlias(true);

		// A null source rectangle draws the whole image stretched into rect on the new ARGB_8888
		// bitmap.
		canvas.drawBitmap(oldBitmap, null, rect, paint);
		return bitmap;
	}
}
