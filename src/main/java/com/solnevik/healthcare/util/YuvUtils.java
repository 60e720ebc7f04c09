/*
 * Estimates the brightness of an NV21 frame. Each pixel is converted to RGB with fixed-point
 * coefficients, only the red channel is summed, and the sum is divided by the pixel count.
 */
package com.solnevik.healthcare.util;

public abstract class YuvUtils {

    /**
     * 计算YUV摄像机预览图每个像素的平均亮度。
     *
     * @param data   NV21格式的预览数据
     * @param width  预览宽度
     * @param height 预览高度
     * @return 0到255之间的平均值
     */

    public static int averageBrightness(final byte[] data, final int width,
                                        final int height) {
        if (data == null) {
            return 0;
        }
        int sum = sumBrightness(data, width, height);
        // Integer division rounds down; a width or height of zero throws ArithmeticException.
        return sum / (width * height);

    }

    private static int sumBrightness(byte[] data, int width, int height) {

        if (data == null) {
            return 0;
        }
        int frameSize = width * height;
        int sum = 0;
        for (int j = 0, yp = 0; j < height; j++) {
            // Each chroma row serves two luma rows, hence j >> 1. The chroma plane starts right
            // after the width * height luma bytes.
            int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = (0xff & data[yp]) - 16;
                if (y < 0) {
                    y = 0;
                }
                // NV21 stores V then U, one pair for every two columns, so a pair is read on each
                // even column.
                if ((i & 1) == 0) {

                    v = (0xff & data[uvp++]) - 128;
                    u = (0xff & data[uvp++]) - 128;
                }
                // Coefficients are scaled by 1024. Each channel is clamped to 0..262143 (2^18 -
                // 1), so its top eight bits form the 8-bit value.
                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);
                if (r < 0) {
                    r = 0;
                } else if (r > 262143) {
                    r = 262143;
                }
                if (g < 0) {
                    g = 0;
                } else if (g > 262143) {
                    g = 262143;
                }
                if (b < 0) {
                    b = 0;
                } else if (b > 262143) {
                    b = 262143;
                }
                // Example: y 235 and v 0 give r = 1192 * 219 = 261048, and (r << 6) & 0xff0000
                // then >> 16 yields 254.
                int rgb = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
                int red = (rgb >> 16) & 0xFF;
                sum += red;
            }
        }
        return sum;
    }

}
