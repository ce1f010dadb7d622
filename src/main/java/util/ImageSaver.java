/*
 * Saves base64 image data into the device image store and queries what is already there.
 * getImageExtension reads the format from a data-URI header, stripDataPrefix keeps the payload
 * after the first comma, decodeBase64Image turns that payload into a Bitmap, and saveImage writes
 * the Bitmap. The extension's form depends on the SDK level because the two save paths use it
 * differently: from Q on it becomes part of a MIME type, and below Q it is appended to a file
 * name. isImageExists scans the whole image store through queryImages on every call.
 */
package util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.ImageInfo;

public class ImageSaver {
  private Context context;

  /**
   * Returned by stripDataPrefix and extractImageExtension when parsing fails, so callers must
   * compare against this value rather than null.
   */
  public String defaultValue = "URL_ERROR";




  public ImageSaver(Context context)
  {
    this.context = context;
  }

  /**
   * Cuts at the last dot, so photo.jpg gives photo, archive.tar.gz gives archive.tar, .hidden
   * gives an empty string, and a name without a dot comes back unchanged.
   */
  public static String stripExtension(String filename) {
    if (filename != null && filename.length() > 0) {
      // 最后一个 . 的位置
      int i = filename.lastIndexOf('.');
      if (i > -1 && i < filename.length()) {
        filename = filename.substring(0, i);
      }
    }
    return filename;
  }


  /**
   * For data:image/png;base64,AAA this returns AAA; with no comma, indexOf gives -1 so the whole
   * string is kept, and a null input returns defaultValue.
   */
  public String stripDataPrefix(String jsonData) {
    String data = defaultValue;

    try {
      data = jsonData.substring(jsonData.indexOf(",") + 1);
    } catch (Exception e) {
    }
    return data;
  }


  public String getImageExtension(String jsonData)
  {
    return extractImageExtension(jsonData);
  }


  /**
   * The projection is null, so every column is fetched and each one is then looked up by name.
   */
  public List<ImageInfo> queryImages() {
    List<ImageInfo> resutObjectArray = new ArrayList<>();

    ContentResolver contentResolver = context.getContentResolver();
    Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    Cursor cursor = contentResolver.query(imagesUri,
            null,
            null,
            null,
            null);

    try {
    while (cursor.moveToNext()) {
      String filename = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
      byte[] byteArray = cursor.getBlob(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
      String urlData = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DESCRIPTION));
      ImageInfo imgInfo = new ImageInfo();
      imgInfo.setDisplayName(filename);
      imgInfo.setDescription(urlData);
      // The path is rebuilt from the DATA blob with its final byte dropped.
      imgInfo.setPath(new String(byteArray,0,byteArray.length-1));
      resutObjectArray.add(imgInfo);
    }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return resutObjectArray;
  }



  public String extractImageExtension(String jsonData) {

    String imgExtension = defaultValue;

    try {
      // The lookbehind and lookahead keep only the text between image/ and ;base64, so
      // data:image/png;base64,... yields png.
      Pattern p = Pattern.compile("(?<=image/).*(?=;base64,)");
      Matcher m = p.matcher(jsonData);
      // When nothing matches, group() throws IllegalStateException, which the empty catch turns
      // into defaultValue.
      m.find();
      // From Q on the bare png goes into a MIME type, while below Q .png is appended directly to
      // the file name in saveBitmapToFile.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        imgExtension = m.group();
      else
        imgExtension = "." + m.group();

    } catch (Exception ex) {

    }

    return imgExtension;
  }

  /**
   * Matching ignores extensions, so a stored cat.png matches the name cat; the loop does not stop
   * early and checks every entry.
   */
  public boolean isImageExists(String imageName) {

    boolean imageFound = false;
    List<ImageInfo> curImgInfoList = queryImages();
    if ((curImgInfoList != null) && (curImgInfoList.size() > 0)) {
      for (int i = 0; i < curImgInfoList.size(); i++) {
        if (imageName.equals(stripExtension(curImgInfoList.get(i).getDisplayName()))) {
          imageFound = true;
        }
      }
    }


    return imageFound;
  }

  public boolean saveImage(Bitmap imgBitmap, String imgName, String imgExtension) {
    boolean status = true;

    if (imgBitmap == null) {
      status = false;
      return status;
    }
    // Names of 256 characters or more are rejected before anything is written.
    if (imgName.length() >= 256) {
      status = false;
      return status;
    }
    status = saveBitmapToFile(imgBitmap, imgName, imgExtension);
    return status;
  }

  public boolean saveBitmapToFile(Bitmap imgBitmap, String imgName, String imgExtension) {
    boolean status = true;

    // From Q on, a new store row is placed under the DCIM relative path and the bitmap is streamed
    // into it. Below Q, a file is written in a folder on external storage, a copy is registered
    // with the store and a media scan is broadcast.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      try {
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DISPLAY_NAME, imgName);

        values.put(MediaStore.Images.Media.RELATIVE_PATH,
                Environment.DIRECTORY_DCIM + File.separator);
        // The extension only sets the declared MIME type, for example image/PNG; the pixels are
        // always compressed as PNG.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + imgExtension.toUpperCase());

        Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = contentResolver.insert(external, values);
        OutputStream outStr = null;
        if (uri != null) {
          outStr = context.getContentResolver().openOutputStream(uri);
          if (outStr != null) {
            try {
              imgBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStr);
              outStr.flush();
            } finally {
              outStr.close();
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        status = false;
      }
    } else {
      File dir = null;
      Intent mediaScanIntent = null;
      File destination = null;
      dir = new File(Environment.getExternalStorageDirectory() + "/" + "vivoimages" + "/");
      if (!dir.exists()) {
        dir.mkdir();
      }
      // Below Q the extension is expected to carry its own dot, as extractImageExtension supplies
      // it.
      destination = new File(dir, imgName + imgExtension);
      FileOutputStream fos;
      try {
        fos = new FileOutputStream(destination);
        try {
          imgBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
          fos.flush();
        } finally {
          fos.close();
        }
        MediaStore.Images.Media.insertImage(context.getContentResolver(), destination.getAbsolutePath(), imgName, null);
      } catch (Exception e) {
        e.printStackTrace();
        status = false;
      }

      // The scan broadcast sits outside the try, so it is sent whether or not writing succeeded.
      mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      mediaScanIntent.setData(Uri.fromFile(new File(destination.getPath())));
      context.sendBroadcast(mediaScanIntent);
    }

    return status;

  }

  /**
   * Malformed base64 throws IllegalArgumentException, which is caught, and bytes that do not form
   * an image make decodeByteArray return null; either way the caller receives null.
   */
  public Bitmap decodeBase64Image(String extractedBase64ImgData) {
    Bitmap tempImgBitmap = null;
    try {
      // Base64 解码
      byte[] b = Base64.decode(extractedBase64ImgData, Base64.DEFAULT);
      tempImgBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return tempImgBitmap;
  }
}
