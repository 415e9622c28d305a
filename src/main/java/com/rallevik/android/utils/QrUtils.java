package com.rallevik.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.net.URL;

/**
 * Looks for a QR code in an image.
 */
public class QrUtils {
    private Handler mHandler;

    public QrUtils(Handler handler) {
        mHandler = handler;
    }

    /**
     * Loads the image at url off the main thread and posts a Message: arg1 1 with the decoded
     * text in obj when a code was found, arg1 0 when not.
     */
    public void verifyImage(final String url) {
        new Thread() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                try {
                    InputStream in = new URL(url).openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
                            new RGBLuminanceSource(width, height, pixels)));
                    msg.obj = new QRCodeReader().decode(binaryBitmap).getText();
                    msg.arg1 = 1;
                } catch (Exception e) {
                    msg.arg1 = 0;
                }
                mHandler.sendMessage(msg);
            }
        }.start();
    }
}
