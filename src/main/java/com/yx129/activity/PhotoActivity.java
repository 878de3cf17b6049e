/*
 * Lets the user take a photo or pick one from the gallery, then returns the image to the calling
 * activity. When the caller's url contains "patient_fill_detail.php" or its request tag is 1, the
 * image first goes to the system crop action. Otherwise, or when a crop comes back, it is scaled
 * to at most 1200 px, JPEG-compressed at quality 50 and returned Base64-encoded under "photo".
 * start() sets the static indexUrlString and FILE_SELECTED that the background tasks consult.
 * onActivityResult routes camera and gallery results to AsyncTasks that show a prompt, then
 * process the image off the main thread.
 */
package com.yx129.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.yx129.R;
import com.yx129.util.YxUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 调用相机拍照和相册照片Activity类
 * 
 */
public class PhotoActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "PhotoActivity";
	/**
	 * Request codes used for this activity's own sub-activities: camera (1), gallery (2) and crop
	 * (3).
	 */
	public static final int ADD_PHOTO_FROM_PHOTOGRAPH = 1;
	public static final int ADD_PHOTO_FROM_ALBUMS = 2;
	public static final int INTERCEPTION = 3;
	/**
	 * Holds the caller's request tag. A value of 1 sends both camera and gallery images through
	 * the crop step.
	 */
	static int FILE_SELECTED = 4;
	private static String indexUrlString = "";// 调用Activity所加载的网页地址

	private Activity mContext;

	/**
	 * 从Activity调用的方法
	 * 
	 * @param mContext
	 *            :上下文
	 * @param url
	 *            :网页加载地址
	 * @param tag
	 *            :请求码
	 */
	public static void start(Activity mContext, String url, int tag) {
		Intent intent = new Intent(mContext, PhotoActivity.class);
		indexUrlString = url;
		// The same tag is the request code the caller receives with the result.
		FILE_SELECTED = tag;
		mContext.startActivityForResult(intent, tag);// 调用Activity在返回时需要覆写onActivityResult()方法
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_activity);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		indexUrlString = "";
	}

	/**
	 * 初始化对话框
	 */
	@SuppressWarnings("deprecation")
	private void init() {
		mContext = this;
		ListView listView = (ListView) findViewById(R.id.select_listview);
		Button btn_select_back = (Button)findViewById(R.id.btn_select_back);
		btn_select_back.setOnClickListener(this);
		// Light-themed context so the plain list rows use that theme's styling.
		Context dialogContext = new ContextThemeWrapper(mContext, android.R.style.Theme_Light);
		// 照片上传对话框列表
		ArrayList<String> dataArrayList = new ArrayList<String>();
		dataArrayList.add("拍照");
		dataArrayList.add("从相册中选择");
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, dataArrayList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int item, long position) {
				switch (item) {
				case 0: // 拍照
					try {
						if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
							String dirsPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
							// The file name is fixed, so each capture overwrites the previous one.
							// addPhotoFromPhotograph rebuilds this same path to read the image
							// back.
							String imageFilePath = dirsPath+ "healthy_temp_picture.jpg";
							File dirsFile = new File(dirsPath);
							File imageFile = new File(imageFilePath);
						 	if (!dirsFile.exists()) {
						 		dirsFile.mkdirs();
							}
						 	// 跳转到调用系统照相机
						 	Uri imageFileUri = Uri.fromFile(imageFile);
						 	Intent intent = new Intent("android.media.action.IMAGE_CAPTURE"); // 照相
						 	intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri); // 指定存储路径，这样就可以保存原图了
						 	// 将拍摄的图片保存成临时文件
						 	intent.putExtra("imgPath", imageFile.getAbsolutePath());
						 	// The returned intent is ignored for this request. The picture is read
						 	// from the file given in EXTRA_OUTPUT.
						 	mContext.startActivityForResult(intent,ADD_PHOTO_FROM_PHOTOGRAPH);
							 
						}else{
							YxUtil.showToast(mContext, "没有SD卡");
						}	
						// Each exit from case 0 ends in a break, so a camera tap never falls into
						// the gallery case.
						break;
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				case 1: // 从相册中选择
					try {
					    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						mContext.startActivityForResult(intent,ADD_PHOTO_FROM_ALBUMS);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		});
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select_back:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Cancelled or failed sub-activities are ignored, and the chooser stays open.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ADD_PHOTO_FROM_PHOTOGRAPH:
				PhotographPhoto photo = new PhotographPhoto();
				YxUtil.loadPrompt(mContext, "正在处理图片");
				photo.execute();
				break;
			case ADD_PHOTO_FROM_ALBUMS:
				AlbumsPhoto loadPhoto = new AlbumsPhoto();
				YxUtil.loadPrompt(mContext, "正在处理图片,请稍后");
				loadPhoto.execute(intent);
				break;
			case INTERCEPTION:
				// Falls into default, which only breaks.
				interceptionEvent(intent);
			default:
				break;
			}
		}
	}

	/**
	 * 拍照异步任务
	 */
	private class PhotographPhoto extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a background thread. The prompt opened in onActivityResult is closed in
			// onPostExecute.
			addPhotoFromPhotograph();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			YxUtil.closePrompt();
			super.onPostExecute(result);
		}
	}

	/**
	 * 相册异步任务
	 */
	private class AlbumsPhoto extends AsyncTask<Intent, Void, Void> {
		@Override
		protected Void doInBackground(Intent... params) {
			try {
				addPhotoFromAlbums(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			YxUtil.closePrompt();
			super.onPostExecute(result);
		}
	}

	// ***********从拍照添加************

	/**
	 * 从拍照添加
	 */
	@SuppressWarnings("deprecation")
	private void addPhotoFromPhotograph() {
		String imageFilePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/healthy_temp_picture.jpg";
		// Cropping is needed: the file uri is handed to the crop action, and the result arrives
		// later as INTERCEPTION.
		if (indexUrlString.contains("patient_fill_detail.php")||FILE_SELECTED == 1) {
			Uri uri = Uri.fromFile(new File(imageFilePath));
			try {
				String model = Build.MODEL;
				// On this device model only, the photo is decoded and inserted into MediaStore.
				// The crop then receives the resulting content uri instead of the file uri.
				if ("htc Desire".equalsIgnoreCase(model)) {
					
					ContentResolver cr = this.getContentResolver();  
					Bitmap photo = MediaStore.Images.Media.getBitmap(cr, uri);  
					uri = Uri.parse(android.provider.MediaStore.Images.Media.insertImage(
							getContentResolver(), photo, null, null));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			interception(uri);
		} else {
			
			/** 通过路径读取旋转角度 */
			int degree = readPictureDegree(imageFilePath);
			// A degree of 0 covers both an upright image and an unreadable EXIF tag.
			if (degree > 0) {

				/** 旋转图片 */
				Bitmap newBitmap = recoverRotate(degree, imageFilePath);
				// The rotated bitmap is half size, because recoverRotate decodes with inSampleSize
				// 2.
				setResult(Activity.RESULT_OK, getPhotoIntent(newBitmap));
			} else {
				Bitmap bmp = BitmapFactory.decodeFile(imageFilePath);
				setResult(Activity.RESULT_OK, getPhotoIntent(bmp));
			}
			finish();
		}
	}

	/**
	 * 从相册添加
	 * 
	 * @param intent
	 * @throws IOException
	 */
	private void addPhotoFromAlbums(Intent intent) throws IOException {
		if (intent != null) {
			 try {
				ContentResolver cr = getContentResolver();
				Uri originalUri = intent.getData();

				if (originalUri != null) {
					String path = "";
					
					try {

						// Resolves the gallery uri to a file path, which EXIF reading and the
						// fallback decode need. If this lookup throws, path stays empty.
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(originalUri, proj, null,
								null, null);
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						path = cursor.getString(column_index);
						Log.d("", path);
						cursor.close();

					} catch (Exception e) {
						e.printStackTrace();
					}
					
					/** 通过路径读取旋转角度 */
				 	int degree = readPictureDegree(path);
					Bitmap newBitmap;
					if(degree>0){
					    newBitmap=recoverRotate(degree, path);
					}else{
					    // When the resolver gives no bitmap, the file is decoded at half size. For
					    // example, 4000x3000 becomes 2000x1500.
					    newBitmap = MediaStore.Images.Media.getBitmap(cr, originalUri);
					 
					    if (newBitmap == null) {
					        BitmapFactory.Options opts = new BitmapFactory.Options();
					        opts.inSampleSize = 2;
					        newBitmap =BitmapFactory.decodeFile(path,opts);
					    }
					}
					if (indexUrlString.contains("patient_fill_detail.php")||FILE_SELECTED == 1) {
						try {
							// The crop action is given a content uri, so the bitmap is first
							// inserted into MediaStore.
							Uri uri = Uri.parse(android.provider.MediaStore.Images.Media.insertImage(
											getContentResolver(), newBitmap,
											null, null));
							interception(uri);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						setResult(Activity.RESULT_OK, getPhotoIntent(newBitmap));
						finish();
					}
				} else {
					YxUtil.showToast(mContext, "打开图片失败");
				}
			} catch (Exception e) {
				// Any failure on the gallery path shows a toast and closes the chooser without
				// setting a result.
				YxUtil.showToast(mContext, "打开图片失败");
				this.finish();
				Log.e("", e + "");
			}
		}
	}

	/**
	 * 从系统中取出图像
	 * 
	 * @param intent
	 */
	private void interceptionEvent(Intent intent) {
		if (intent != null) {
			Bundle extras = intent.getExtras();
			// With "return-data" set, the crop returns its bitmap (requested at 150x150) in the
			// "data" extra rather than as a file.
			Bitmap photo = extras != null ? (Bitmap) extras.get("data") : null;
			if (photo != null) {
				// 图片缩放保存
				setResult(Activity.RESULT_OK, getPhotoIntent(photo));
				finish();
			}
		}
	}

	/**
	 * 获取添加图片的Intent
	 * 
	 * @param bitmap
	 *            :图片
	 * @return :Intent
	 */
	private Intent getPhotoIntent(Bitmap bitmap) {
		Intent resultIntent = new Intent();
		try {
			// Compresses at JPEG quality 50. NO_WRAP produces a single-line Base64 string with no
			// line breaks.
			resultIntent.putExtra("photo", Base64.encodeToString(scaling(50,bitmap), Base64.NO_WRAP));
			bitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultIntent;
	}

	/**
	 * 压缩图片
	 * 
	 * @param size
	 * @param bitmap
	 * @return
	 */
	public byte[] scaling(int size, Bitmap bitmap) {
		try {
			// The longer side is capped at 1200 px and the aspect ratio is kept. For example,
			// 3000x2000 gives mw 0.4 and becomes 1200x800, while 1000x1500 gives mh 0.8 and
			// becomes 800x1200. Square images take the height branch, and images within 1200 px
			// are only compressed. The method returns null if anything throws.
			int dw = 1200;
			int dh = 1200;
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			float mw = 1f;
			if (w > h) {
				if (w > dw) {
					mw = (float) dw / w;
				}
				if (mw < 1) {
					Matrix matrix = new Matrix();
					matrix.postScale(mw, mw);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,true);
				}
			} else {
				float mh = 1;
				if (h > dh) {
					mh = (float) dh / h;
				}
				if (mh < 1) {
					Matrix matrix = new Matrix();
					matrix.postScale(mh, mh);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,true);
				}
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, size, baos);
			bitmap.recycle();
			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 图片裁剪
	 * 
	 * @param photoUri
	 *            :图片Uri
	 */
	public void interception(Uri photoUri) {
		// Requests a 1:1 crop scaled to 150x150, returned in the result intent's extras.
		// interceptionEvent handles it under the INTERCEPTION request code.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, INTERCEPTION);
	}

	
	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
		// EXIF orientation values 90, 180 and 270 map to those degrees. Every other value, a
		// missing tag or an exception yields 0.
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
		} catch (Exception e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 恢复正常角度
	 * 
	 * @param degree
	 * @param filePath
	 * @return
	 */
	public  Bitmap recoverRotate(int degree, String filePath) {
		Bitmap cbitmap ;
		Bitmap newbitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Decodes at half size before rotating. For example, 4000x3000 is decoded as
			// 2000x1500, then a 90° rotation gives 1500x2000.
			opts.inSampleSize = 2;
			cbitmap =BitmapFactory.decodeFile(filePath,opts);
			newbitmap =rotaingImageView(degree,cbitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newbitmap;
	}
	
	/*
	 * 旋转图片
	 * 
	 * @param angle
	 * 
	 * @param bitmap
	 * 
	 * @return Bitmap
	 */
	public  Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Bitmap resizedBitmap = null;
		try {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			// createBitmap applies the rotation and shifts the result to fit. If memory runs out,
			// the OutOfMemoryError is caught and null is returned.
			resizedBitmap =Bitmap.createBitmap(bitmap, 0, 0, w, h,matrix, true);
		} catch (OutOfMemoryError e) {
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resizedBitmap;
	}
	
	
	/**
	 * Rotates about the bitmap's centre, then translates so the image lands inside a canvas with
	 * width and height swapped. For a 400x300 bitmap at 90°, the rotation leaves a translation of
	 * (350,-50). postTranslate(300-350, 0+50) shifts this to (300,0), so the original top-left
	 * corner sits at the top-right of the 300x400 canvas. For any angle other than 90, the target
	 * is (height, width).
	 */
	private Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {

        Bitmap bm1 = null;
        try{
        Matrix m = new Matrix();

        m.setRotate(orientationDegree, (float) bm.getWidth() / 2, (float) bm
                .getHeight() / 2);
        float targetX, targetY;
        if (orientationDegree == 90) {
            targetX = bm.getHeight();
            targetY = 0;
        } else {
            targetX = bm.getHeight();
            targetY = bm.getWidth();
        }

        final float[] values = new float[9];
        m.getValues(values);

        float x1 = values[Matrix.MTRANS_X];
        float y1 = values[Matrix.MTRANS_Y];

        m.postTranslate(targetX - x1, targetY - y1);

        // ARGB_4444 uses two bytes per pixel.
        bm1 = Bitmap.createBitmap(bm.getHeight(), bm.getWidth(),
                Bitmap.Config.ARGB_4444);
        
        Paint paint = new Paint();
        Canvas canvas = new Canvas(bm1);
        canvas.drawBitmap(bm, m, paint);
        }catch(Exception e){
            e.printStackTrace();
       }
        return bm1;
    }
}
