/*
 * Renders text into a QR code bitmap with ZXing, optionally pastes a logo in the centre, and
 * writes the result to a file as JPEG. createQRImage validates its input, encodes, turns the bit
 * matrix into pixels and calls addLogo when a logo is given. It then compresses the image to the
 * file. Any exception along the way is logged and gives false.
 */
package com.bratarel.whdoctor.utilall;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QRCodeUtil {

    /**
     * 生成二维码图片并保存到文件
     *
     * @param content   二维码内容
     * @param widthPix  图片宽度
     * @param heightPix 图片高度
     * @param logoBm    中间的 logo，可为 null
     * @param filePath  保存路径
     * @return 是否生成并保存成功
     */
    public static boolean createQRImage(String content, int widthPix, int heightPix, Bitmap logoBm, String filePath) {
        // Empty content or path, or a non-positive size, returns false before any encoding or file
        // access.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(filePath) || widthPix <= 0 || heightPix <= 0) {
            return false;
        }
        OutputStream out = null;
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 容错率高，中间放 logo 也能识别
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 2);
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);

            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    // Pixels are stored row by row: (x, y) goes to index y * widthPix + x, so with
                    // width 300, (5, 2) lands at 605. Set bits become opaque black and the rest
                    // opaque white.
                    pixels[y * widthPix + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

            if (logoBm != null) {
                bitmap = addLogo(bitmap, logoBm);
            }

            out = new FileOutputStream(filePath);
            // The file holds JPEG data whatever extension filePath has.
            return bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 在二维码中间画 logo，logo 宽度为二维码的 1/5
     */
    private static Bitmap addLogo(Bitmap src, Bitmap logo) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        // A zero-sized logo would make the scale infinite, so the plain code is returned instead.
        if (logoWidth == 0 || logoHeight == 0) {
            return src;
        }
        // The scale makes the logo one fifth of the code's width. For example, a 500-pixel code
        // with a 200-pixel logo gives 500 / 5 / 200 = 0.5.
        float scale = srcWidth / 5f / logoWidth;
        Bitmap result = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        // The logo is drawn centred at its own size on a canvas scaled about the code's centre, so
        // it shrinks in place. In the example, the 200-pixel logo drawn at (150, 150) becomes 100
        // pixels wide at (200, 200).
        canvas.scale(scale, scale, srcWidth / 2f, srcHeight / 2f);
        canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2f, (srcHeight - logoHeight) / 2f, null);
        return result;
    }
}
