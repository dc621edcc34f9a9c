/*
 * Builds an 11-color palette from a bitmap. The bitmap is first shrunk to about 100 pixels on its
 * longest side. The dominant color (slot 0) comes from the first pixel column, where each color is
 * counted together with near neighbours from the previous row. The remaining columns are then
 * counted and sorted by frequency, and from that list slots 1 to 5 receive light colors and slots
 * 10 down to 6 receive dark colors, each kept distinct from the dominant color where possible.
 * IsLookLikeColor and IsLightColor decide closeness and lightness throughout.
 */
package Util;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;

/**
 * 颜色分析
 */
public class ColorUtil {

    /**
     * 根据图片，分析主题颜色
     */
    public static int[] GetColorByBitmap(Bitmap mBitmap) {
        // A null or recycled bitmap yields null rather than an array.
        if (mBitmap == null || mBitmap.isRecycled()) {
            return null;
        }

        try {
            //返回11种颜色：0为出现最多的主色，1~5为亮色，6~10为暗色
            int[] allColor = new int[11];

            int pixelNum;
            float smallZoom;

            int src_width = mBitmap.getWidth();
            int src_height = mBitmap.getHeight();

            //25表示排除近似色(0~255,0为纯黑，255为纯白，值越高排除的颜色范围越大)
            int colorThreshold = 25;

            //记录下所有的颜色和出现的次数 后期做排序用
            HashMap<Integer, Integer> countMap = new HashMap<Integer, Integer>();

            //获取一个较小点的缩放比例。为了提高一部分性能，使用缩放后的像素颜色进行排序。
            int avgLength = (src_width + src_height) / 2;
            // Scales the longest side to 100 pixels; for example, 400x200 gives 0.25, so the
            // working size is 100x50. A square uses avgLength, which equals its side.
            if (src_width > src_height) {
                smallZoom = ((float) 100 / src_width);
            } else if (src_width < src_height) {
                smallZoom = ((float) 100 / src_height);
            } else {
                smallZoom = ((float) 100 / avgLength);
            }
            // Prevents upscaling: a 50x30 image would give 2, which is clamped to 1, so the
            // original size is kept.
            if (smallZoom > 1) {
                smallZoom = 1;
            }

            int w = (int) (src_width * smallZoom);
            int h = (int) (src_height * smallZoom);

            // Raises each dimension to at least 10; for example, a 1000x30 image scales to 100x3,
            // and h becomes 10, which stretches very thin images.
            int w_10 = w - 10;
            if (w_10 < 0) {
                w += Math.abs(w_10);
            }
            int h_10 = h - 10;
            if (h_10 < 0) {
                h += Math.abs(h_10);
            }

            w = w < 2 ? 2 : w;
            h = h < 2 ? 2 : h;

            Bitmap small_bitmap = Bitmap.createScaledBitmap(mBitmap, w, h, true);
            if (small_bitmap != mBitmap) small_bitmap.setPremultiplied(false);
            // Pixels are row-major, so pixel (x, y) sits at index w * y + x.
            int[] allpixels = new int[w * h];
            small_bitmap.getPixels(allpixels, 0, w, 0, 0, w, h);
            // The pixels are already copied into allpixels, so the scaled bitmap can be freed
            // here, unless it is the caller's own bitmap (no scaling was needed).
            if (small_bitmap != mBitmap) small_bitmap.recycle();
            int rgb, previousRgb = 0;
            //统计第一列每一行的颜色
            for (int y = 0; y < h; y++) {
                // Reads only column 0 of each row, so this pass looks at just h pixels.
                rgb = allpixels[w * y];
                if (y != 0) {
                    // A color's first sighting stores 0, so every stored count is the number of
                    // occurrences minus one.
                    if (countMap.get(rgb) == null) {
                        //如果色差很小，我们就直接使用上一行的rgb值了，不再计算了。
                        if (IsLookLikeColor(colorThreshold, rgb, previousRgb)) {
                            // A new color within 25 on each channel of the previous row's color
                            // inherits that color's count plus one, and both keys get the same
                            // count, so gradual shades add up as one run.
                            pixelNum = countMap.get(previousRgb) + 1;
                            //接近黑色的统一除2
                            if (IsLookLikeColor(colorThreshold, previousRgb, Color.BLACK)) {
                                // Near-black counts are halved on each increment; for example, a
                                // count of 3 becomes 4 and then 2, which keeps dark borders from
                                // becoming the dominant color.
                                pixelNum = pixelNum / 2;
                            }
                            //放到集合中统计
                            countMap.put(previousRgb, pixelNum);
                            countMap.put(rgb, pixelNum);
                        }
                        //色差较大再计算一个像素点
                        else {
                            countMap.put(rgb, 0);
                        }
                    }
                    //有数存数 +1
                    else {
                        pixelNum = countMap.get(rgb) + 1;
                        //接近黑色的统一除2
                        if (IsLookLikeColor(colorThreshold, rgb, Color.BLACK)) {
                            pixelNum = pixelNum / 2;
                        }
                        //存储一下
                        countMap.put(rgb, pixelNum);
                    }
                }
                //起始行存数
                else {
                    countMap.put(rgb, 0);
                }
                previousRgb = rgb;
            }

            //获取个数最多的那个元素的 索引 用于获取颜色
            Integer[] keys = countMap.keySet().toArray(new Integer[0]);
            int biggestKey = 0;
            int[][] colorDatas = new int[keys.length][2];

            int index = 0;
            for (Integer key : keys) {
                int value = countMap.get(key);
                colorDatas[index][0] = key;
                colorDatas[index][1] = value;
                index++;
            }

            for (int i = 1; i < colorDatas.length; i++) //找出出现次数最多的颜色
            {
                // The strict comparison means that on a tie the earlier entry in HashMap iteration
                // order is kept.
                if (colorDatas[biggestKey][1] < colorDatas[i][1]) {
                    biggestKey = i;
                }
            }

            //主颜色
            biggestKey = colorDatas[biggestKey][0];
            allColor[0] = biggestKey;

            //再做一次清理
            countMap.clear();
            //这次统计除第一列以外所有像素的颜色
            for (int x = 1; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    index = ((y * w) + x);
                    rgb = allpixels[index];
                    if (countMap.get(rgb) == null) {
                        countMap.put(rgb, 0);
                    } else {
                        pixelNum = countMap.get(rgb) + 1;
                        countMap.put(rgb, pixelNum);
                    }
                }
            }

            //按出现次数降序排序
            keys = countMap.keySet().toArray(new Integer[0]);
            colorDatas = new int[keys.length][2];

            index = 0;
            for (Integer key : keys) {
                int value = countMap.get(key);
                colorDatas[index][0] = key;
                colorDatas[index][1] = value;
                index++;
            }
            // Both operands are the same length, so count is the number of distinct colors minus
            // one. The bubble sort compares index j with j + 1 up to that last index. With two or
            // fewer distinct colors, the sort is skipped and map order is kept.
            int count = Math.min(colorDatas.length, keys.length - 1);
            if (count > 1)
            {
                for (int i = 0; i < count; ++i)
                {
                    for (int j = 0; j < (count - i); ++j) //反复将最小值通过相邻交换移至末端
                    {
                        if ((colorDatas[j][1] < colorDatas[j + 1][1])) //如果相邻两个数不是降序，则交换两个数的值
                        {
                            int temp_key = colorDatas[j][0];
                            int temp_value = colorDatas[j][1];

                            colorDatas[j][0] = colorDatas[j + 1][0];
                            colorDatas[j][1] = colorDatas[j + 1][1];

                            colorDatas[j + 1][0] = temp_key;
                            colorDatas[j + 1][1] = temp_value;
                        }
                    }
                }
            }

            // Light slots fill upward from 1 to 5, and dark slots fill downward from 10 to 6.
            int lightSize = 1;
            int darkSize = 10;

            //与主色的色差阈值，太接近主色的颜色会被替换
            int subColorThreshold = 95;

            // While i is within the sorted list, each color in frequency order goes to a light or
            // a dark slot by its lightness. After the list runs out, every pass fills one free
            // light slot and one free dark slot from a looser search, so the loop ends at most
            // five passes later.
            for (int i = 0; ; i++) {
                //开启循环获取颜色
                int tempKey = colorDatas[i % colorDatas.length][0];
                if (i < colorDatas.length) { //找一些相差很大的颜色
                    //亮色
                    if (IsLightColor(tempKey)) {
                        if (lightSize <= 5) {
                            if (tempKey == 0) {
                                tempKey = allColor[10];
                            }
                            //比较色差 防止太相近
                            if (IsLookLikeColor(subColorThreshold, tempKey, allColor[0])) {
                                for (int ii = 0; ii < colorDatas.length; ii++) {
                                    int tempKey2 = colorDatas[ii][0];
                                    if (IsLightColor(tempKey2)) { //同样亮色系
                                        //比较色差 防止太相近
                                        if (!IsLookLikeColor(subColorThreshold, tempKey2, allColor[0])) {
                                            tempKey = tempKey2;
                                            break;
                                        } else {
                                            tempKey = Color.WHITE;
                                        }
                                    } else //到最后一个颜色了，都还是没找到。直接设置成纯白。
                                    {
                                        if (ii == colorDatas.length - 1) {
                                            tempKey = Color.WHITE;
                                            break;
                                        }
                                    }
                                }
                            }
                            allColor[lightSize] = tempKey;
                            lightSize++;
                        }
                    }
                    //暗色
                    else {
                        if (darkSize >= 6) {
                            // 0 also marks an unfilled slot in the mirroring step below, so a 0
                            // key is swapped for whatever slot 1 holds.
                            if (tempKey == 0) {
                                tempKey = allColor[1];
                            }
                            //比较色差 防止太相近
                            if (IsLookLikeColor(subColorThreshold, tempKey, allColor[0])) {
                                for (int ii = 0; ii < colorDatas.length; ii++) {
                                    int tempKey2 = colorDatas[ii][0];
                                    if (!IsLightColor(tempKey2)) { //同样暗色系
                                        //比较色差 防止太相近
                                        if (!IsLookLikeColor(subColorThreshold, tempKey2, allColor[0])) {
                                            tempKey = tempKey2;
                                            break;
                                        } else {
                                            tempKey = Color.BLACK;
                                        }
                                    } else {
                                        //到最后一个颜色了，都还是没找到。直接设置成纯黑。
                                        if (ii == colorDatas.length - 1) {
                                            tempKey = Color.BLACK;
                                            break;
                                        }
                                    }
                                }
                            }
                            allColor[darkSize] = tempKey;
                            darkSize--;
                        }
                    }
                } else { //没有找到相差很大的备份颜色
                    //亮色
                    if (lightSize <= 5) {
                        for (int ii = 0; ii < colorDatas.length; ii++) {
                            int tempKey2 = colorDatas[ii][0];
                            //同样亮色系且与主色色差足够大
                            if (IsLightColor(tempKey2) && !IsLookLikeColor(55, tempKey2, allColor[0])) {
                                tempKey = tempKey2;
                                break;
                            }
                            //到最后一个颜色了，都还是没找到。直接设置成纯白。
                            if (ii == colorDatas.length - 1) {
                                tempKey = Color.WHITE;
                            }
                        }
                        allColor[lightSize] = tempKey;
                        lightSize++;
                    }
                    //暗色
                    if (darkSize >= 6) {
                        for (int ii = 0; ii < colorDatas.length; ii++) {
                            int tempKey2 = colorDatas[ii][0];
                            //同样暗色系且与主色色差足够大
                            if (!IsLightColor(tempKey2) && !IsLookLikeColor(55, tempKey2, allColor[0])) {
                                tempKey = tempKey2;
                                break;
                            }
                            //到最后一个颜色了，都还是没找到。直接设置成纯黑。
                            if (ii == colorDatas.length - 1) {
                                tempKey = Color.BLACK;
                            }
                        }
                        allColor[darkSize] = tempKey;
                        darkSize--;
                    }
                }
                //亮色和暗色都取满后结束
                if (lightSize > 5 && darkSize < 6) {
                    break;
                }
            }

            //未取到的颜色用对称位置的颜色补齐
            for (int i = 1; i < allColor.length; i++) {
                if (allColor[i] == 0) {
                    allColor[i] = allColor[11 - i];
                }
            }
            return allColor;
        } catch (Exception e) {
            // On any exception the error is shown through Utils.showAlertMessage, and the
            // one-element array returned means callers cannot count on eleven entries.
            Utils.showAlertMessage("取图片颜色出错：" + e.toString());
            return new int[]{114514};
        }
    }

    //比较色差
    public static boolean IsLookLikeColor(int colorThreshold, int rgb, int nearRgb) {
        // Only the red, green and blue bytes are compared and alpha is ignored. The result is true
        // only when all three channels differ by less than the threshold; for example, with
        // threshold 25, the colors 0x102030 and 0x182838 differ by 8 on each channel, so they
        // count as alike.
        int RLook = (rgb >> 16) & 0xFF;
        int GLook = (rgb >> 8) & 0xFF;
        int BLook = rgb & 0xFF;

        int RLike = (nearRgb >> 16) & 0xFF;
        int GLike = (nearRgb >> 8) & 0xFF;
        int BLike = nearRgb & 0xFF;

        int RDiffenece = Math.abs(RLook - RLike);
        int GDiffenece = Math.abs(GLook - GLike);
        int BDiffenece = Math.abs(BLook - BLike);

        return (RDiffenece < colorThreshold && GDiffenece < colorThreshold && BDiffenece < colorThreshold);
    }

    //判断是否为亮色
    public static boolean IsLightColor(int rgb) {
        double darkness;
        int R, G, B;

        R = (rgb >> 16) & 0xFF;
        G = (rgb >> 8) & 0xFF;
        B = rgb & 0xFF;

        // 按RGB加权亮度计算暗度
        darkness = 1 - (0.299 * R + 0.587 * G + 0.114 * B) / 255;
        return (darkness < 0.5);
    }
}
