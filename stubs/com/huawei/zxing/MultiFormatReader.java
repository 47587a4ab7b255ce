/*
 * Stand-in for the vendor's repackaged ZXing reader: decodes a camera preview frame with
 * com.google.zxing:core. Byte payloads come back as ISO-8859-1 characters, one per byte, which is
 * what the scanner re-encodes to read UTF-8 texts.
 */
package com.huawei.zxing;

import android.graphics.Rect;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public final class MultiFormatReader {
    private static final String PAYLOAD_CHARSET = "ISO-8859-1";

    private final com.google.zxing.MultiFormatReader reader = new com.google.zxing.MultiFormatReader();

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    public MultiFormatReader() {
        hints.put(DecodeHintType.CHARACTER_SET, PAYLOAD_CHARSET);
    }

    /**
     * Decodes the barcode in a region of a YUV frame (NV21 or any format whose first plane is the
     * luminance).
     *
     * @param yuvData the frame
     * @param width frame width
     * @param height frame height
     * @param crop region to decode, within the frame
     * @return the result, or null if no barcode was found or it could not be read
     */
    public Result decode(byte[] yuvData, int width, int height, Rect crop) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuvData, width, height,
                crop.left, crop.top, crop.width(), crop.height(), false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            return new Result(reader.decode(bitmap, hints).getText());
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
