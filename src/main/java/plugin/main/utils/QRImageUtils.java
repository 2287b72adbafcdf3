/*
 * Renders a string as a QR code bitmap of the requested size, optionally with a logo scaled into
 * the centre.
 */
package plugin.main.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

import core.chat.log.L;

public class QRImageUtils {

    /**
     * A width x height QR code of the content; the logo, when given, is drawn over the middle fifth
     * (the high error correction level keeps the code readable). Null when the content can't be encoded.
     */
    public static Bitmap createQRbitmap(String content, int width, int height, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // UTF-8 is set so non-ASCII content is encoded as UTF-8 bytes.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            L.e("QRImageUtils", "二维码生成失败 " + e);
            return null;
        }
        // The matrix is copied in row-major order: module (x, y) lands at index y * width + x,
        // black when set and white otherwise.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // The logo square is a fifth of the shorter side and centred: a 500 x 400 code gives
            // size 80 and the rectangle from (210, 160) to (290, 240), and the logo is scaled to
            // fill it.
            int size = Math.min(width, height) / 5;
            Rect dst = new Rect((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
            new Canvas(bitmap).drawBitmap(logo, null, dst, null);
        }
        return bitmap;
    }
}
