/*
 * Stand-in for com.king.zxing.util.CodeUtils of the com.king.zxing QR library (its
 * support-library version is not served): the two members this app calls, handing on to
 * com.google.zxing:core.
 */
package com.king.zxing.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public final class CodeUtils {

    private CodeUtils() {
    }

    /**
     * A square QR code of heightPix pixels for content, with logo (when not null) drawn in the
     * middle at a fifth of its width. Returns null when the content can't be encoded.
     */
    public static Bitmap createQRCode(String content, int heightPix, Bitmap logo) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, heightPix, heightPix, hints);
            int[] pixels = new int[heightPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < heightPix; x++) {
                    pixels[y * heightPix + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, heightPix, heightPix, Bitmap.Config.ARGB_8888);
            if (logo == null) {
                return bitmap;
            }
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            int side = heightPix / 5;
            int left = (heightPix - side) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, left, left + side, left + side), null);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /** The text of the QR or bar code in the image file at path, or null when none is found. */
    public static String parseCode(String path) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new MultiFormatReader().decode(image, hints).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
