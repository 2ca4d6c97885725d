/*
 * Gathers static helpers used by screens: loading network images into views, building a QR code
 * bitmap, dialling, reading screen size and version name, starting Alipay and WeChat payments, and
 * showing results in a dialog or toast. Picked photos go through getImageAbsolutePath to a file
 * path, through getSmallBitmap to a downsampled bitmap, and through compressImage to a JPEG file.
 * Every payment outcome ends in ShowPayOk, which builds a dialog and so must run on the main
 * thread.
 */
package com.alvatix.youliagent.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.Header;

/**
 * 常用工具
 */
public class Tools {

    /** 加载网络图片：先清空，列表复用的 ImageView 只显示它最后要的那张图 */
    public static void ImageLoaderShow(Activity activity, final String url, final ImageView imageView) {
        imageView.setImageDrawable(null);
        // The tag records the URL this view wants now. A reused view gets a new tag, so onSuccess
        // drops an answer that arrives for its earlier URL.
        imageView.setTag(url);
        // A null or empty URL leaves the view cleared and makes no request.
        if (url == null || url.equals("")) {
            return;
        }
        new AsyncHttpClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // decodeByteArray returns null for bytes that aren't an image, and then nothing is
                // shown.
                Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
                if (bitmap != null && url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }

            // A failed download leaves the view blank.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /** 拨打电话 */
    public static void callPhone(Activity activity, String phone) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** 生成二维码 */
    public static Bitmap createQRImage(String text) {
        try {
            int size = 400;
            // encode throws for text it can't encode, and the catch then returns null.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Pixels are row-major, so pixel (x, y) sits at y*400+x. It is opaque black
                    // where the matrix bit is set and opaque white elsewhere.
                    pixels[y * size + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /** 版本名 */
    public static String getVersion(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // An unknown package or a lookup failure yields an empty version name.
            return "";
        }
    }

    /** 支付宝支付：在子线程中调起支付，结果回到主线程显示 */
    public static void app_alipay(final String orderInfo, final Activity activity, int from) {
        // PayTask.pay blocks until the payment ends, so it runs off the main thread; the dialog is
        // posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String status = new PayTask(activity).pay(orderInfo, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // "9000" selects the success message and "6001" the cancel message; every
                        // other status, including null, shows failure.
                        if ("9000".equals(status)) {
                            ShowPayOk(activity, "支付成功！");
                        } else if ("6001".equals(status)) {
                            ShowPayOk(activity, "用户取消了支付");
                        } else {
                            ShowPayOk(activity, "支付失败");
                        }
                    }
                });
            }
        }).start();
    }

    /** 微信支付 */
    public static void app_wxpay(String wxpaydata, Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
        if (!api.isWXAppInstalled()) {
            ShowPayOk(activity, "未安装微信，无法支付");
        } else if (!api.sendReq(wxpaydata)) {
            ShowPayOk(activity, "支付失败");
        }
    }

    /** 显示支付结果 */
    public static void ShowPayOk(Activity activity, String msg) {
        new AlertDialog.Builder(activity).setTitle("提示").setMessage(msg).setPositiveButton("确定", null).show();
    }

    public static void showToast(String msg, Activity activity) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /** 压缩图片到 to，返回压缩后的路径；失败时返回原路径 */
    public static String compressImage(String from, String to, int quality) {
        // A 480×800 target bounds how far getSmallBitmap may shrink the image before it is
        // re-encoded.
        Bitmap bitmap = getSmallBitmap(from, 480, 800);
        if (bitmap == null) {
            // An unreadable source returns its own path, so callers always get a path back.
            return from;
        }
        try {
            FileOutputStream out = new FileOutputStream(to);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                // finally closes the stream even when compress throws; the catch then returns the
                // source path.
                out.close();
            }
            return to;
        } catch (Exception e) {
            return from;
        }
    }

    /** 按目标宽高取样解码图片 */
    public static Bitmap getSmallBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the width and height and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // sample doubles while both halved sides stay at least the target. For a 4000×3000 photo
        // and a 480×800 target, 2000≥480 and 1500≥800 give 2; then 750<800 stops the loop, so the
        // photo decodes at 2000×1500. If the bounds can't be read, the loop never runs.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        // This decode returns null when the file can't be decoded, which compressImage turns into
        // returning the original path.
        return BitmapFactory.decodeFile(path, options);
    }

    /** 相册返回的 Uri 对应的文件路径 */
    public static String getImageAbsolutePath(Activity activity, Uri uri) {
        // file: URIs already carry the path. Other URIs are looked up in the MediaStore DATA
        // column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            // The cursor is closed on every path, including the early return above.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Returns null when the resolver gives no cursor or the query has no rows.
        return null;
    }

    public static Bitmap getBitmap(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }
}
