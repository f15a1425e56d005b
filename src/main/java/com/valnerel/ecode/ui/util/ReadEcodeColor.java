/*
 * Reads a two-row bar pattern from a bitmap. The constructor takes a brightness factor from one
 * pixel and replaces the bitmap with a binarized copy. eCodeScan then runs the steps in order.
 * getBlackPoint checks for any dark pixel in the central window. getCheckBit finds a narrow bar, a
 * gap and a wider bar, which give the module size (magnification) and the start point. scanning
 * decodes both rows as 0/1 strings. The outcome is left in returnCode: 4 or 400 for setup errors,
 * 1 or 0 when no pattern is found, 3 for an all-zero field, 100 on success.
 */
package com.valnerel.ecode.ui.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class ReadEcodeColor {

    // 基准亮度值
    private float brightness = 0f;
    private float basebrightness = 0f;

    //解析返回码
    public int returnCode = -1;

    // 倍数
    private float magnification = 0f;

    //最左侧黑点的横坐标
    private int leftX = 0;
    public int scanNumber = 0;

    // 列出来的符合条件的值
    private List<String> languageCodeList;
    private List<String> bookCodeList;
    /**
     * Allowed values for the first five bits of the first row; identify type 1 checks membership
     * here.
     */
    private String[] languageCodeArr = {"00001", "00010", "00011", "00100", "00101", "00110", "00111", "01000",
            "01001", "01011", "01100", "01101", "01110", "01111", "10101", "10110", "10111", "11000", "11001"};
    /**
     * Allowed values for bits 5 to 10 of the first row, checked by identify type 2.
     */
    private String[] bookCodeArr = {"000001", "000010", "000011"};
    //第一行数据
    public String eCode1 = "";
    //第二行数据
    public String eCode2 = "";

    /**
     * With a null bitmap the code lists stay null, but eCodeScan returns early on 400, so identify
     * never reads them.
     */
    public ReadEcodeColor(Bitmap mBitmap) throws OutOfMemoryError {
        this.scanBitmap = mBitmap;
        if (scanBitmap != null) {
            try {
                width = scanBitmap.getWidth();
                height = scanBitmap.getHeight();
                // Must run before gray2Binary, which multiplies every channel by the factor set
                // here, and after height is set, since it samples the middle row.
                getBrigtness(mBitmap);
                scanBitmap = gray2Binary(mBitmap);
            } catch (Exception e) {
                e.printStackTrace();
                returnCode = 4;
            }

            languageCodeList = Arrays.asList(languageCodeArr);
            bookCodeList = Arrays.asList(bookCodeArr);

        } else {
            returnCode = 400;
        }

    }

    //需要识别的图像
    private Bitmap scanBitmap = null;

    //图片尺寸
    private int width = 0;
    private int height = 0;

    // 扫描
    private int eStartX = 0;
    private int eStartY = 0;

    // 唯一识别
    private boolean identify(StringBuffer sb, int type) {
        // Type 1 checks characters 0 to 4 and type 2 checks characters 5 to 10, so sb must hold at
        // least 11 characters or substring throws.
        boolean b = true;
        switch (type) {
            case 1:
                String endLanguageCode;
                endLanguageCode = sb.substring(0, 5);
                // 判断是否符合对应值
                if (!languageCodeList.contains(endLanguageCode)) {
                    b = false;
                }
                ;
                break;
            case 2:
                String endBookCode;
                endBookCode = sb.substring(5, 11);
                // 判断是否符合对应值
                if (!bookCodeList.contains(endBookCode)) {
                    b = false;
                }
                ;
                break;
            default:
                b = false;
                break;

        }

        return b;
    }

    // 判断是否为黑色
    public static boolean isBlack(int r, int g, int b) {
        // After binarization each channel is 0 or 255, so the sum is 0 or 765 and this threshold
        // cleanly splits the two.
        int sum = r + g + b;
        if (sum <= 300) {
            return true;
        }
        return false;
    }

    // 黑色点位比对
    private StringBuffer scanningLine(int x, int y) {
        // Measures each black run when its white end is reached and divides the width by
        // magnification. For example, with magnification 4, runs of 5, 8 and 16 pixels give 1.25 →
        // "0", 2.0 → "1" and 4.0 → stop. Runs whose ratio falls between the bands, such as 3.1,
        // add nothing. A run still black at the right edge is never measured.
        StringBuffer sb = new StringBuffer();
        int indexLeft2 = 0;
        prevRatio = 0;
        for (int px = x; px < width; px++) {
            int[] pixel = getPixelRGB(scanBitmap, px, y);
            if (isBlack(pixel[0], pixel[1], pixel[2])) {
                if (indexLeft2 == 0) {
                    indexLeft2 = px;
                }
            } else {
                if (indexLeft2 != 0) {
                    float ratio = (float) (px - indexLeft2) / magnification;

                    if (ratio > 0.6 && ratio < 1.6) {
                        // 窄条为0
                        sb.append("0");
                    } else if (ratio > 1.6 && ratio < 3f) {
                        // 宽条为1
                        sb.append("1");
                    } else if (ratio > 3.2 && ratio < 6f) {
                        //扫到结束码
                        return sb;
                    }
                    indexLeft2 = 0;
                }
            }
        }
        return sb;
    }

    public String eCodeScan() {
        if (returnCode == 4 || returnCode == 400) {
            return String.valueOf(returnCode);
        }
        // A returnCode of -1 after scanning means the first row failed validation.
        if (getBlackPoint()) {
            if (getCheckBit()) {
                scanning();
                if (returnCode == 100) {
                    System.out.println("获取成功：\n第一行为：" + eCode1);
                    System.out.println("第二行为：" + eCode2);
                } else {
                    Log.i("e学码识别", "失败，请重新扫描！");
                }
            }
        } else {
            // Replaces the 0 set by getBlackPoint.
            returnCode = 1;
        }
        // The bitmap is released here, so each instance scans once.
        if (scanBitmap != null && !scanBitmap.isRecycled()) {
            scanBitmap.recycle();
            scanBitmap = null;
        }
        return String.valueOf(returnCode);
    }

    // 第一黑色点
    public boolean getBlackPoint() {
        // Search window: x from 5 to three quarters of the width, y from one fifth to four fifths
        // of the height. For example, a 400×500 image is searched at x 5–299, y 100–399.
        // getCheckBit uses the same window.
        int SX = width * 3 / 4;
        int startY = height / 5;
        for (int stY = startY, stX_ = 5; stY < startY * 4; stY++) {
            for (int stX = stX_; stX < SX; stX++) {
                int[] pixel = getPixelRGB(scanBitmap, stX, stY);
                boolean black = isBlack(pixel[0], pixel[1], pixel[2]);
                if (black) {
                    return true;
                }
            }
        }
        // eCodeScan overwrites this with 1.
        returnCode = 0;
        return false;
    }

    // 亮度梯度
    public void getBrigtness(Bitmap map) {
        // Stores 150 divided by the red value of pixel (2, height/2), so that pixel's red becomes
        // about 150 after scaling. For example, red 100 gives 1.5. A red of 0 gives an infinite
        // factor. On a bitmap narrower than 3 pixels getPixel throws, and the constructor turns
        // that into returnCode 4.
        int[] pixel = getPixelRGB(map, 2, height / 2);
        float a = 150;
        float b = pixel[0];
        brightness = a / b;
    }

    // 获取规则位比对值
    public boolean getCheckBit() {

        // blackWidth = 上一段黑像素宽度
        // gapWidth = 第一段白像素宽度
        // indexLeft = 黑像素左起始位置
        // indexLeft2 = 白像素左起始位置
        // stX = 第几个像素
        // stY = 行数
        int blackWidth = 0;
        int gapWidth = 0;

        int SX = width * 3 / 4;
        int startY = height / 5;

        // Runs are evaluated when the next black run begins: blackWidth is the run just ended and
        // whiteWidth the gap after it. The first pair in a row must have a bar-to-gap ratio of
        // 1.6–3.1, or the row is abandoned. After that, any later bar 1.8–2.8 times the first bar
        // completes the pattern.
        for (int stY = startY; stY < startY * 4; stY++) {
            int indexLeft2 = 0;
            int indexLeft = 0;
            // 第一段黑像素宽度
            int firstBlackWidth = 0;
            for (int stX = 5; stX < SX; stX++) {
                int[] pixel = getPixelRGB(scanBitmap, stX, stY);
                // 第一个点
                if (isBlack(pixel[0], pixel[1], pixel[2])) {
                    if (indexLeft == 0) {
                        indexLeft = stX;
                        if (leftX == 0) leftX = stX;
                        if (indexLeft2 > 0) {
                            int whiteWidth = stX - indexLeft2;
                            float ratio = (float) blackWidth / whiteWidth;
                            indexLeft2 = 0;
                            if (firstBlackWidth != 0) {
                                // 当前黑条与第一段黑条的比例
                                float blackRatio = (float) blackWidth / firstBlackWidth;
                                if (blackRatio > 1.8 && blackRatio < 2.8) {
                                    Log.i("e学码识别", "发现较验位");
                                    // The four widths are taken to span 8 modules. For example, a
                                    // first bar of 8, a gap of 4, a second bar of 16 and a gap of
                                    // 4 give round(32/8) = 4 pixels per module.
                                    int sum = Math.round((firstBlackWidth + blackWidth + gapWidth + whiteWidth) / 8f);

                                    this.magnification = sum;
                                    Log.i("e学码识别", "放大倍数：" + this.magnification);
                                    // The first-row scan starts at the first black pixel after the
                                    // wide bar's trailing gap.
                                    eStartX = stX;
                                    eStartY = stY;
                                    return true;
                                }
                            } else if (ratio > 1.6 && ratio < 3.1) {
                                firstBlackWidth = blackWidth;
                                gapWidth = whiteWidth;
                            } else
                                break;
                        }
                    }
                } else {
                    // A black run ends here; the next black pixel will use blackWidth and
                    // indexLeft2 to measure it and the gap.
                    if (indexLeft != 0) {
                        blackWidth = stX - indexLeft;
                        indexLeft2 = stX;
                        indexLeft = 0;
                    }
                }
            }
        }

        // Reached when no row in the window holds the pattern.
        returnCode = 0;
        Log.i("e学码识别", "获取较验码失败！");
        return false;
    }


    public int[] getPixelRGB(Bitmap map, int x, int y) {
        int[] rgb = new int[3];
        // Bitmap.getPixel throws for coordinates outside the bitmap.
        int pixel = map.getPixel(x, y);
        rgb[0] = Color.red(pixel);
        rgb[1] = Color.green(pixel);
        rgb[2] = Color.blue(pixel);
        return rgb;
    }

    private float prevRatio = 0;
    private float nextRatio = 0;

    public Bitmap gray2Binary(Bitmap graymap) throws OutOfMemoryError {

        //二值化处理
        int width = graymap.getWidth();
        int height = graymap.getHeight();
        // A mutable ARGB_4444 copy is edited, so the bitmap passed in keeps its pixels.
        Bitmap binarymap = graymap.copy(Bitmap.Config.ARGB_4444, true);
        int col, red, green, blue, alpha, result;
        for (int i = 0; i < width; i++)
            for (int j = 0; j < height; j++) {
                //对彩色图像进行二值化处理
                col = binarymap.getPixel(i, j);
                // Alpha stays in its top-byte position so it can be OR-ed back unchanged.
                alpha = col & 0xFF000000;
                red = (col & 0x00FF0000) >> 16;
                green = (col & 0x0000FF00) >> 8;
                blue = col & 0x000000FF;
                // Scaled channels are not clamped. For example, with brightness 1.5, a pixel of
                // (90,90,90) becomes 135 per channel, the weighted gray is 135, and the pixel
                // turns white.
                red = (int) (red * brightness);
                green = (int) (green * brightness);
                blue = (int) (blue * brightness);
                //注意下面R,G,B前边的系数，这三个系数之和为1
                result = (int) ((float) red * 0.3 + (float) green * 0.59 + (float) blue * 0.11);

                //二值化图像处理
                if (result <= 125) {
                    result = 0;
                } else {
                    result = 255;
                }

                // The same 0 or 255 goes into all three colour channels, which is the form isBlack
                // relies on.
                binarymap.setPixel(i, j, (alpha | (result << 16) | (result << 8) | result));
            }

        return binarymap;
    }

    /**
     * Depends on getCheckBit having set eStartX, eStartY and magnification.
     */
    public void scanning() {
        Log.i("e学码识别", "开始扫描......");
        StringBuffer sb01 = scanningLine(eStartX, eStartY);

        // At least 11 bits are needed so both identify checks and the eCode1 substring fit.
        if (!"".equals(sb01) && sb01.length() >= 11) {
            //唯一识别 匹配
            if (identify(sb01, 1) && identify(sb01, 2)) {
                //获取第一行数据
                eCode1 = sb01.substring(0, 11);
                // The second row is expected one module below the start row and is read from x =
                // 5. Offsets -1 to 2 absorb skew. For example, start row 200 with magnification 4
                // tries rows 203 to 206.
                for (int i = -1; i < 3; i++) {
                    StringBuffer sb02 = scanningLine(5, (int) (eStartY + magnification + i));

                    System.out.println(sb02.length());

                    // The second row needs 13 bits: a 5-bit field and an 8-bit field.
                    if (sb02.length() <= 12) {
                        continue;
                    }
                    String e = sb02.substring(0, 13);
                    // The bit strings are parsed as decimal, so a field is zero only when every
                    // character in it is "0".
                    int eFirst = Integer.parseInt(e.substring(0, 5));
                    int eSecond = Integer.parseInt(e.substring(5));

                    if (eFirst == 0 || eSecond == 0) {
                        // The loop keeps going, so a later offset can still overwrite this with
                        // 100.
                        returnCode = 3;
                    } else {
                        eCode2 = e;
                        returnCode = 100;
                        break;
                    }
                }
            }
        } else {
            // Reached when fewer than 11 bits were decoded from the start row.
            Log.i("e学码识别", "识别失败：" + sb01);
        }
    }
}
