/*
 * Decides which answer bubbles of one question are marked, using binarized pixel grids indexed
 * [x][y] that the caller supplies along with the options array (each option carrying a center
 * point). The first-generation entry points, getSingleChoiceResult and getMultipleIndex, first
 * count value-0 pixels in three centred windows per option (getOptionArea), then flag each option
 * as filled (checkFill, via a per-column scan in checkAnswer) and as reflective (checkReflect).
 * They then compare each option's count against the average of the others, falling back to counts
 * from the dark grid when nothing stands out. The "2" variants use a fixed threshold of 65% of the
 * bubble area and read lightArea, isFill and isReflect as already stored on the options rather
 * than recomputing them. Every result is a list of zero-based option indices, logged to stdout
 * with letters A to J.
 */
package com.milera.iasnative.entity;

import com.milera.iasnative.imgprocess.ImgProcess;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;

/**
 * Holds the geometry and pixel grids for one question plus the per-option measurements; the result
 * methods mutate the Option objects and the isReflect field, so one instance is meant to be read
 * after a result call, not shared across concurrent calls.
 */
public class ChoiceResults {
    public int id;
    /**
     * Question label; only used as the prefix of the logged result line.
     */
    public String num;
    /**
     * Must be set by the caller before any result method; every method indexes it directly and
     * reads each element's center.
     */
    public Option[] options;
    public int optionHeight;
    public int optionWidth;
    /**
     * Nominal bubble area, optionWidth * optionHeight, used as the reference for all percentage
     * thresholds.
     */
    public int area;
    /**
     * Counting window around each center, 3 pixels larger than the bubble on every side.
     */
    public Size optionSize;
    public Size centerSize;
    public Size bigCenterSize;
    /**
     * Only read by getBackgroundMean, which derives backgroundMean; that mean is only read by the
     * private checkReflect(int[][]).
     */
    public int[][] backgroundPix;
    public int backgroundMean;
    public int[][] srcPix;
    /**
     * Grid that getOptionArea(1) scans to fill lightArea; the same call also overwrites centerArea
     * and bigCenterArea from this grid.
     */
    public int[][] lightPix;
    /**
     * Grid read by checkAnswer and by getOptionArea(2), which overwrites centerArea and
     * bigCenterArea with dark counts.
     */
    public int[][] darkPix;
    /**
     * Set true only when a result was taken from, or in the second single-choice variant merely
     * found in, the list of reflective options.
     */
    public boolean isReflect;

    public ChoiceResults(int optionWidth, int optionHeight,
                         int[][] srcPix, int[][] lightPix, int[][] darkPix) {
        isReflect = false;
        this.optionHeight = optionHeight;
        this.optionWidth = optionWidth;
        this.srcPix = srcPix;
        this.lightPix = lightPix;
        this.darkPix = darkPix;
        // Sizes below use integer division before the multiply; for a 23x14 bubble: area 322,
        // optionSize 29x20, centerSize (23/5=4)*1.5=6 by (14/5=2)*4=8, bigCenterSize
        // (23/10=2)*6=12 by 8.
        area = optionHeight * optionWidth;
        optionSize = new Size(optionWidth + 6, optionHeight + 6);
        centerSize = new Size(optionWidth / 5 * 1.5, optionHeight / 5 * 4);
        bigCenterSize = new Size((optionWidth / 10) * 6, optionHeight / 5 * 4);
    }

    /**
     * 获取多选题选项
     */
    public List<Integer> getMultipleIndex() {
        // Multiple-choice decision: returns every filled option that is close to the fill average,
        // else one clearly darker option, else all reflective options.
        System.out.println("getMultipleIndex");
        List<Integer> fillList = new ArrayList<>();
        List<Integer> ret = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        List<Integer> reflectList = new ArrayList<>();
        sb.append(num).append(".");
        // Order matters: checkFill needs nothing from the counts, but checkReflect reads both
        // centerArea from this call and isFill from checkFill.
        getOptionArea(1);
        checkFill();
        checkReflect();
        if (options != null) {
            int lightAreaSum = 0;
            int len = options.length;

            //白激活但无反光,或者黑激活&单个
            int fillMaxArea = 0;
            int fillIndex = 0;
            int fillAreaSum = 0;

            StringBuilder fillString = new StringBuilder();
            StringBuilder reflectString = new StringBuilder();
            // One pass collects filled and reflective indices, the largest filled lightArea, the
            // sum over filled options and the sum over all options, and appends "X=count" pairs to
            // the log line.
            for (int i = 0; i < options.length; i++) {
                if (options[i].isFill) {
                    fillList.add(i);
                    if (options[i].lightArea > fillMaxArea) {
                        fillMaxArea = options[i].lightArea;
                        fillIndex = i;
                    }
                    fillAreaSum += options[i].lightArea;
                    fillString.append(num2ABCDE(i));
                }
                if (options[i].isReflect) {
                    reflectList.add(i);
                    reflectString.append(num2ABCDE(i));
                }
                lightAreaSum += options[i].lightArea;
                sb.append(num2ABCDE(i)).append("=").append(options[i].lightArea).append(" ");
            }

            if (reflectList.size() > 0) {
                System.out.println("发现反光" + reflectString);
            }
            if (fillList.size() > 0) {
                System.out.println("可能涂了" + fillString);
            }

            int avg = lightAreaSum / len;

            sb.append("选了:");
            Option maxLightOp = options[fillIndex];

            // A lone filled option is accepted only if it beats the average of the others by more
            // than 10%; e.g. counts 300, 250, 240, 260 give (1050-300)/3 = 250 and 300/250 = 1.2,
            // so [0] is returned. Otherwise control falls past the next two branches to the
            // reflective list.
            if (fillList.size() == 1) {
                Option op0 = options[fillList.get(0)];
                int lightAvgExceptMax = (lightAreaSum - op0.lightArea) / (len - 1);
                if (op0.lightArea * 1.0 / lightAvgExceptMax > 1.1) {
                    sb.append(num2ABCDE(fillList.get(0)));
                    System.out.println(sb);
                    return fillList;
                }
            }

            //至少2个大于阈值,还需要和最大的做一下比较
            if (fillList.size() > 1) {
                // Integer average over filled options only; e.g. fills of 300 and 200 give 250,
                // and 200/250 = 0.8 passes the 0.75 cut, so both are kept.
                int fillAvg = fillAreaSum / fillList.size();
                for (int i = 0; i < fillList.size(); i++) {
                    Option temOp = options[fillList.get(i)];
                    // An option is kept if its count exceeds the nominal area (possible because
                    // the counting window is larger than the bubble), is above 75% of the fill
                    // average, or is reflective.
                    if (temOp.lightArea > area || temOp.lightArea * 1.0f / fillAvg > 0.75 || temOp.isReflect) {
                        sb.append(num2ABCDE(fillList.get(i)));
                        ret.add(fillList.get(i));
                    }
                }
                System.out.println(sb);
                // When no filled option passes, the method goes on to the reflective-list fallback
                // below instead of returning empty.
                if (ret.size() > 0) {
                    return ret;
                }
            }

            //一个都没有,但是特别黑的的一个
            else if (fillList.size() == 0 && reflectList.size() == 0) {
                // Recounts every option on the dark grid; this sets darkArea but also replaces
                // centerArea and bigCenterArea with dark counts for any later reader.
                getOptionArea(2);
                int darkAreaSum = 0;
                int max = 0;
                int maxIndex = 0;
                for (int j = 0; j < options.length; j++) {
                    darkAreaSum += options[j].darkArea;
                    if (options[j].darkArea > max) {
                        max = options[j].darkArea;
                        maxIndex = j;
                    }
                }
                // Average of the other options' dark counts; the winner must exceed it by more
                // than 30%, e.g. max 400 against others averaging 300 gives 1.33 and is chosen.
                int avgExceptMax = (darkAreaSum - options[maxIndex].darkArea) / (options.length - 1);

                if (options[maxIndex].darkArea * 1.0 / avgExceptMax > 1.3) {
                    System.out.println("选了个最大的:" + num2ABCDE(maxIndex));
                    sb.append(num2ABCDE(maxIndex));
                    System.out.println(sb);
                    ret.add(maxIndex);
                    return ret;
                }
            }

            // Last resort: every reflective option is reported and the instance is marked
            // reflective.
            if (reflectList.size() > 0) {
                isReflect = true;
                for (int i = 0; i < reflectList.size(); i++) {
                    sb.append(num2ABCDE(reflectList.get(i)));
                    ret.add(reflectList.get(i));
                }
                System.out.println(sb);
                return ret;
            }
            System.out.println(sb);
        }
        return ret;
    }

    /**
     * 涂了返回true
     */
    public boolean checkAnswer(Option op) {
        // Scans a window 9/10 of the bubble width (integer, so 23 gives 18) and 4 pixels taller
        // than the bubble, centred on the option; the window must lie inside darkPix or the
        // indexing throws.
        Point center = op.center;

        int scanWidth = optionWidth / 10 * 9;
        int scanHeight = optionHeight + 4;

        int scanStartX = (int) (center.x - scanWidth / 2);
        int scanStartY = (int) (center.y - scanHeight / 2);
        int scanEndX = (int) (center.x + scanWidth / 2);
        int scanEndY = (int) (center.y + scanHeight / 2);

        List<Integer> sumList = new ArrayList<>();
        // One count per column: the number of 0-valued dark pixels in that column, so sumList
        // holds the vertical fill profile from left to right.
        for (int i = scanStartX; i < scanEndX; i++) {
            int count = 0;
            for (int j = scanStartY; j < scanEndY; j++) {
                if (darkPix[i][j] == 0) {
                    count++;
                }
            }
            sumList.add(count);
        }

        int len = sumList.size();
        int leftMin = scanHeight;
        int rightMin = scanHeight;
        boolean leftEmpty = false;
        boolean rightEmpty = false;
        boolean leftShort = false;
        boolean rightShort = false;
        // Columns before len/2 belong to the left half, the rest to the right; a side is "short"
        // if any column has fewer than 2 dark pixels and "empty" if any has none.
        for (int i = 0; i < len; i++) {
            int count = sumList.get(i);
            if (count < 2) {
                if (i < len / 2) {
                    leftShort = true;
                } else {
                    rightShort = true;
                }
            }
            if (count == 0) {
                if (i < len / 2) {
                    leftEmpty = true;
                } else {
                    rightEmpty = true;
                }
            }
            if (i < len / 2) {
                leftMin = Math.min(leftMin, count);
            } else {
                rightMin = Math.min(rightMin, count);
            }
        }
        // The per-side minimum column counts are stored on the option; getSingleChoiceResult later
        // uses them to judge how solidly an option is filled.
        op.leftBlackMin = leftMin;
        op.rightBlackMin = rightMin;
        // Returns false only when both sides have a short column and at least one side has an
        // empty column; e.g. with 18 columns, left minimum 0 and right minimum 3 still returns
        // true, while left 0 and right 1 returns false.
        if (!leftEmpty && !rightEmpty) {
            return true;
        }
        //有一边的线几乎没短的,那即使另外一边的短也要判定涂了
        if (leftShort == false || rightShort == false) {
            return true;
        }
        return false;
    }

    /**
     * Multiple-choice decision with a fixed threshold; it does not recount areas itself, so
     * lightArea must already be set by a getOptionArea(1) run.
     */
    public List<Integer> getMultipleIndex2() {
        // E.g. 23x14 gives (int)(322 * 0.65) = 209 dark pixels to count as over threshold.
        int threshold = (int) (optionHeight * optionWidth * 0.65);
        List<Integer> fillList = new ArrayList<>();
        List<Integer> ret = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append(num).append(".");
        if (options != null) {
            int lightAreaSum = 0;
            //白激活但无反光,或者黑激活&单个
            int fillMaxLightArea = 0;
            int fillMaxIndex = 0;
            for (int i = 0; i < options.length; i++) {
                if (options[i].lightArea >= threshold) {
                    fillList.add(i);
                    lightAreaSum += options[i].lightArea;
                }
                sb.append(num2ABCDE(i)).append("=").append(options[i].lightArea).append(" ");
                // The maximum is tracked over all options, not only over those above the
                // threshold.
                if (options[i].lightArea > fillMaxLightArea) {
                    fillMaxLightArea = options[i].lightArea;
                    fillMaxIndex = i;
                }
            }

            sb.append("选了:");

            // With exactly one option over the threshold it is also the maximum, so the column
            // check runs on that same option.
            if (fillList.size() == 1 && checkAnswer(options[fillMaxIndex])) {
                sb.append(num2ABCDE(fillList.get(0)));
                System.out.println(sb);
                return fillList;
            }
            //至少2个大于阈值,还需要和最大的做一下比较
            if (fillList.size() >= 1) {
                int avg = lightAreaSum / fillList.size();
                for (int i = 0; i < fillList.size(); i++) {
                    Option temOp = options[fillList.get(i)];
                    System.out.println(temOp.lightArea * 1.0f/avg);
                    // Keeps options above 90% of the nominal area or above 90% of the
                    // over-threshold average, and only if checkAnswer passes; this branch always
                    // returns.
                    if (temOp.lightArea > area*0.9 || temOp.lightArea * 1.0f / avg > 0.9) {
                        if(checkAnswer(temOp)) {
                            sb.append(num2ABCDE(fillList.get(i)));
                            ret.add(fillList.get(i));
                        }else {
                            System.out.println("没涂好");
                        }
                    }
                }
                System.out.println(sb);
                return ret;
            }
            //一个都没有,但是特别白的的一个
            else if (fillList.size() == 0) {
                int exceptMaxAreaSum = 0;
                for (int j = 0; j < options.length; j++) {
                    if (j != fillMaxIndex) {
                        exceptMaxAreaSum += options[j].lightArea;
                    }
                }
                // Average light count of all options except the maximum; e.g. with area 322, a
                // maximum of 170 (at least 161) against others averaging 130 gives 1.31, which
                // passes the 1.2 ratio.
                int exceptMaxAreaAvg = exceptMaxAreaSum / (options.length - 1);
                if (fillMaxLightArea >= area * 0.5 && fillMaxLightArea * 1.0f / exceptMaxAreaAvg >= 1.2) {
                    if(checkAnswer(options[fillMaxIndex])) {
                        sb.append(num2ABCDE(fillMaxIndex));
                        ret.add(fillMaxIndex);
                    }else {
                        System.out.println("没涂好");
                    }
                }
                //没有超过一半,考虑反光
                else if (fillMaxLightArea >= area * 0.45) {
                    Option maxOP = options[fillMaxIndex];
                    if (fillMaxLightArea * 1.0f / exceptMaxAreaAvg > 1.4) {
                        if(checkAnswer(options[fillMaxIndex])) {
                            sb.append(num2ABCDE(fillMaxIndex));
                            ret.add(fillMaxIndex);
                        }else {
                            System.out.println("没涂好");
                        }
                    } else if ((maxOP.centerArea < centerSize.area() * 0.35) &&
                            fillMaxLightArea * 1.0f / exceptMaxAreaAvg >= 1.2) {
                        System.out.println("反光比较厉害");
                        sb.append(num2ABCDE(fillMaxIndex));
                        ret.add(fillMaxIndex);
                    } else {
                        // getReflect reads the centerArea values currently stored, here still from
                        // the light-grid counts.
                        List<Integer> reflectList = getReflect();
                        if (reflectList.size() > 0) {
                            if (reflectList.size() == 1) {
                                // A single reflective option is chosen if its light count is at
                                // least 5% above the others' average, or if its center window is
                                // almost empty (under 10%).
                                if (options[reflectList.get(0)].lightArea * 1.0f / exceptMaxAreaAvg >= 1.05) {
                                    System.out.println("反光很厉害");
                                    sb.append(num2ABCDE(reflectList.get(0)));
                                    ret.add(reflectList.get(0));
                                } else if (options[reflectList.get(0)].centerArea < centerSize.area() * 0.1) {
                                    System.out.println("反光超级厉害");
                                    sb.append(num2ABCDE(reflectList.get(0)));
                                    ret.add(reflectList.get(0));
                                }
                            } else {
                                System.out.println("多个反光");
                            }
                        } else {
                            System.out.println("没发现反光");
                            //找暗的
                            getOptionArea(2);
                            System.out.println("最后的一招");
                            //黑色的是中心
                            int exceptMaxCenterSum = 0;
                            int centerMaxArea = 0;
                            for (int j = 0; j < options.length; j++) {
                                if (options[j].bigCenterArea > centerMaxArea) {
                                    centerMaxArea = options[j].bigCenterArea;
                                    fillMaxIndex = j;
                                }
                            }

                            for (int j = 0; j < options.length; j++) {
                                if (j != fillMaxIndex) {
                                    exceptMaxCenterSum += options[j].bigCenterArea;
                                }
                            }
                            int exceptMaxCenterAvg = exceptMaxCenterSum / (options.length - 1);
                            Option op = options[fillMaxIndex];
                            System.out.println(op.bigCenterArea * 1.0 / exceptMaxCenterAvg);
                            System.out.println(op.bigCenterArea > bigCenterSize.area() * 0.95);
                            // Accepts the candidate if its big center window is over 95% dark, or
                            // over 75% dark and more than 20% above the others' average, and the
                            // column check passes.
                            if (op.bigCenterArea > bigCenterSize.area() * 0.95 ||
                                    (op.bigCenterArea > bigCenterSize.area() * 0.75 && op.bigCenterArea * 1.0 / exceptMaxCenterAvg > 1.2)) {
                                if(checkAnswer(op)) {
                                    System.out.println("拍得淡");
                                    sb.append(num2ABCDE(fillMaxIndex));
                                    ret.add(fillMaxIndex);
                                }else {
                                    System.out.println("没涂好");
                                }
                            }
                        }
                    }
                } else {
                    // Below 45% of the area the same dark-center test runs directly, with a 70%
                    // lower bound instead of 75%.
                    getOptionArea(2);
                    System.out.println("最后的一招");
                    //黑色的是中心
                    int exceptMaxCenterSum = 0;
                    int centerMaxArea = 0;
                    for (int j = 0; j < options.length; j++) {
                        if (options[j].bigCenterArea > centerMaxArea) {
                            centerMaxArea = options[j].bigCenterArea;
                            fillMaxIndex = j;
                        }
                    }

                    for (int j = 0; j < options.length; j++) {
                        if (j != fillMaxIndex) {
                            exceptMaxCenterSum += options[j].bigCenterArea;
                        }
                    }
                    int exceptMaxCenterAvg = exceptMaxCenterSum / (options.length - 1);
                    Option op = options[fillMaxIndex];
                    System.out.println(op.bigCenterArea * 1.0 / bigCenterSize.area());
                    System.out.println(exceptMaxCenterAvg);
                    if (op.bigCenterArea > bigCenterSize.area() * 0.95 ||
                            (op.bigCenterArea > bigCenterSize.area() * 0.7 && op.bigCenterArea * 1.0 / exceptMaxCenterAvg > 1.2)) {
                        if(checkAnswer(op)) {
                            System.out.println("拍得淡");
                            sb.append(num2ABCDE(fillMaxIndex));
                            ret.add(fillMaxIndex);
                        }else {
                            System.out.println("没涂好");
                        }
                    }
                }
            }
            System.out.println(sb);
        }
        return ret;
    }

    /**
     * 获取单选题和判断题选项
     */
    public List<Integer> getSingleChoiceResult() {
        //选项面积
        System.out.println("getSingleChoiceResult");
        // Single-choice and true/false decision; it may return more than one index when several
        // options look equally filled.
        List<Integer> fillList = new ArrayList<>();
        List<Integer> ret = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        List<Integer> reflectList = new ArrayList<>();
        sb.append(num).append(".");
        // Same preparation as getMultipleIndex: light counts, then fill flags (which also store
        // leftBlackMin/rightBlackMin), then reflect flags.
        getOptionArea(1);
        checkFill();
        checkReflect();
        if (options != null) {
            int lightAreaSum = 0;
            int len = options.length;

            //白激活但无反光,或者黑激活&单个
            int fillMaxArea = 0;
            int fillMaxIndex = 0;
            StringBuilder fillString = new StringBuilder();
            StringBuilder reflectString = new StringBuilder();
            for (int i = 0; i < options.length; i++) {
                if (options[i].isFill) {
                    fillList.add(i);
                    if (options[i].lightArea > fillMaxArea) {
                        fillMaxArea = options[i].lightArea;
                        fillMaxIndex = i;
                    }
                    fillString.append(num2ABCDE(i));
                }
                if (options[i].isReflect) {
                    reflectList.add(i);
                    reflectString.append(num2ABCDE(i));
                }
                lightAreaSum += options[i].lightArea;
                sb.append(num2ABCDE(i)).append("=").append(options[i].lightArea).append(" ");
            }

            int avgArea = lightAreaSum / len;

            sb.append("选了:");
            if (reflectList.size() > 0) {
                System.out.println("发现反光" + reflectString);
            }
            if (fillList.size() > 0) {
                System.out.println("可能涂了" + fillString);
            }
            //1个反光,剩下的几个都大于阈值
            if (reflectList.size() == 1 && fillList.size() > 1) {
                if (options[reflectList.get(0)].isFill && options[reflectList.get(0)].centerArea < centerSize.area() * 0.05) {
                    sb.append(num2ABCDE(reflectList.get(0)));
                    ret.add(reflectList.get(0));
                    System.out.println(sb);
                    return ret;
                }
            }
            Option maxLightOp = options[fillMaxIndex];


            if (fillList.size() == 1) {
                Option op0 = options[fillList.get(0)];
                int exceptMaxAreaAvg = (lightAreaSum - op0.lightArea) / (len - 1);
                if (op0.lightArea * 1.0 / exceptMaxAreaAvg > 1.1) {
                    sb.append(num2ABCDE(fillList.get(0)));
                    System.out.println(sb);
                    return fillList;
                } else {
                    //引入细节检查.涂的一般不会这么细,而且较全面,左右两边都会大范围的空缺
                    if (op0.leftBlackMin > 2 || op0.rightBlackMin > 2) {
                        System.out.println("拍得比较淡--");
                        sb.append(num2ABCDE(fillList.get(0)));
                        System.out.println(sb);
                        return fillList;
                    }
                }
            }

            //至少2个大于阈值,还需要和最大的做一下比较
            if (fillList.size() > 1) {
                //一多于一,看看有没有反光.有反光且反光里面有较大的黑色区域,就是选他了
                if (maxLightOp.isReflect && maxLightOp.isFill) {
                    sb.append(num2ABCDE(fillMaxIndex));
                    ret.add(fillMaxIndex);
                    System.out.println(sb);
                    return ret;
                }

                for (int i = 0; i < fillList.size(); i++) {
                    Option temOp = options[fillList.get(i)];
                    // Options within 90% of the largest filled count are kept only if both sides'
                    // thinnest columns have more than 1 dark pixel.
                    if (temOp.lightArea * 1.0f / fillMaxArea > 0.9) {
                        boolean isCompact = temOp.rightBlackMin > 1 && temOp.leftBlackMin > 1;
                        if (isCompact) {
                            sb.append(num2ABCDE(fillList.get(i)));
                            ret.add(fillList.get(i));
                        }
                    }
                }

                // Looser second pass when none were compact: either side's thinnest column above 2
                // is enough.
                if (ret.size() == 0) {
                    for (int i = 0; i < fillList.size(); i++) {
                        Option temOp = options[fillList.get(i)];
                        if (temOp.leftBlackMin > 2 || temOp.rightBlackMin > 2) {
                            sb.append(num2ABCDE(fillList.get(i)));
                            ret.add(fillList.get(i));
                        }
                    }
                }

                System.out.println(sb);
                // An empty selection here falls through to the reflective-list fallback.
                if (ret.size() > 0) {
                    return ret;
                }
            }else if (fillList.size() == 0 && reflectList.size() == 0) {
                //一个都没有,但是特别黑的的一个
                getOptionArea(2);
                int darkAreaSum = 0;
                int max = 0;
                int maxIndex = 0;
                for (int j = 0; j < options.length; j++) {
                    darkAreaSum += options[j].darkArea;
                    if (options[j].darkArea > max) {
                        max = options[j].darkArea;
                        maxIndex = j;
                    }
                }
                // Same dark-count fallback as the multiple-choice method: the darkest option must
                // exceed the others' average by more than 30%.
                int avgExceptMax = (darkAreaSum - options[maxIndex].darkArea) / (options.length - 1);

                if (options[maxIndex].darkArea * 1.0 / avgExceptMax > 1.3) {
                    System.out.println("选了个最大的:" + num2ABCDE(maxIndex));
                    sb.append(num2ABCDE(maxIndex));
                    System.out.println(sb);
                    ret.add(maxIndex);
                    return ret;
                }
            }

            if (reflectList.size() > 0) {
                isReflect = true;
                for (int i = 0; i < reflectList.size(); i++) {
                    System.out.println("反光的");
                    sb.append(num2ABCDE(reflectList.get(i)));
                    ret.add(reflectList.get(i));
                }
                System.out.println(sb);
                return ret;
            }

            System.out.println(sb);
        }
        return ret;
    }

    /**
     * Flags options whose center window has few value-0 pixels; requires centerArea from
     * getOptionArea and isFill from checkFill, and only ever sets flags to true. E.g. a 6x8 center
     * (48) gives limits of 14 normally and 12 for the third option.
     */
    public void checkReflect() {
        int minReflectArea = (int) (centerSize.area() * 0.3);
        for (int i = 0; i < options.length; i++) {
            Option op = options[i];
            // 第三个选项用更低的阈值
            if (i == 2) {
                if (op.centerArea <= (int) (centerSize.area() * 0.25)) {
                    op.isReflect = true;
                }
            } else if (op.centerArea <= minReflectArea) {
                op.isReflect = true;
            }
            // Options already judged filled get a looser limit of 45% of the center area (21 for a
            // 48-pixel center).
            if (!op.isReflect && op.isFill) {
                if (op.centerArea <= (int) (centerSize.area() * 0.45)) {
                    op.isReflect = true;
                }
            }
        }
    }

    public void checkFill() {
        //看看涂了没有
        for (int i = 0; i < options.length; i++) {
            // Flags are only set, never cleared, so calling this again cannot unmark an option.
            if (checkAnswer(options[i])) {
                options[i].isFill = true;
            }
        }
    }

    /**
     * Returns indices whose centerArea is at most 30% of the center window, without the
     * third-option exception or the filled-option limit used by checkReflect, and without changing
     * any option.
     */
    public List<Integer> getReflect() {
        List<Integer> ret = new ArrayList<>();
        int minReflectArea = (int) (centerSize.area() * 0.3);
        for (int i = 0; i < options.length; i++) {
            Option op = options[i];
            if (op.centerArea <= minReflectArea) {
                ret.add(i);
            }
        }
        return ret;
    }

    /**
     * Counts interior pixels more than 2% brighter than backgroundMean that also pass
     * checkReflect2; 10 or more means reflection. The 2-pixel inner margin keeps the neighbour
     * reads in checkReflect2 inside the grid.
     */
    private boolean checkReflect(int[][] lightPix) {
        int xMin = 2;
        int yMin = 2;
        int xMax = lightPix.length - 4;
        int yMax = lightPix[0].length - 4;
        int num = 0;
        for (int x = xMin; x < xMax; x++) {
            for (int y = yMin; y < yMax; y++) {
                if ((lightPix[x][y] * 1.0 / backgroundMean) > 1.02) {
                    if (checkReflect2(lightPix, x, y)) {
                        num++;
                    }
                }
            }
        }

        System.out.println("checkReflect:" + num);
        if (num >= 10) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false as soon as the pixel is at least 10% brighter than any of its four neighbours;
     * e.g. 110 against a neighbour of 100 gives exactly 1.1 and fails.
     */
    private boolean checkReflect2(int[][] lightPix, int x, int y) {
        //是否比上下左右的分别亮
        int val0 = lightPix[x][y];
        int val1 = lightPix[x - 1][y];
        if (val0 * 1.0 / val1 >= 1.1) {
            return false;
        }

        int val2 = lightPix[x][y - 1];
        if (val0 * 1.0 / val2 >= 1.1) {
            return false;
        }

        int val3 = lightPix[x][y + 1];
        if (val0 * 1.0 / val3 >= 1.1) {
            return false;
        }

        int val4 = lightPix[x + 1][y];
        if (val0 * 1.0 / val4 >= 1.1) {
            return false;
        }

        return true;
    }

    /**
     * Computes each option's mean srcPix value over the ring between the option window and the
     * center window and stores it in pixMean.
     */
    private void getOptionMean() {
        System.out.println(srcPix[0].length);
        System.out.println(srcPix.length);
        for (int i = 0; i < options.length; i++) {
            Option op = options[i];
            Point center = op.center;
            // OpenCV's Rect(Point, Size) places the corner at the point, so it is shifted back by
            // half the size to center it; e.g. center (100, 50) with a 29x20 window gives corner
            // (86, 40).
            Rect rect = new Rect(center, optionSize);
            rect.x -= rect.width / 2;
            rect.y -= rect.height / 2;
            int startX = rect.x;
            int endX = rect.x + rect.width;
            int startY = rect.y;
            int endY = rect.y + rect.height;
            System.out.println(rect);
            int pixSum = 0;
            for (int j = startX; j < endX; j++) {
                for (int k = startY; k < endY; k++) {
                    pixSum += srcPix[j][k];
                }
            }

            Rect rect2 = new Rect(center, centerSize);
            rect2.x -= rect2.width / 2;
            rect2.y -= rect2.height / 2;
            int startX2 = rect2.x;
            int endX2 = rect2.x + rect2.width;
            int startY2 = rect2.y;
            int endY2 = rect2.y + rect2.height;
            for (int j = startX2; j < endX2; j++) {
                for (int k = startY2; k < endY2; k++) {
                    // Subtracting the center window's pixels leaves only the ring, and the divisor
                    // is the ring's pixel count.
                    pixSum -= srcPix[j][k];
                }
            }
            op.pixMean = pixSum / (rect.width * rect.height - rect2.width * rect2.height);
            System.out.println("pixMean:" + op.pixMean);
        }
    }

    /**
     * 获取选项面积
     */
    private void getOptionArea(int flag) {
        // flag 1 selects the light grid and fills lightArea; any other value selects the dark grid
        // and fills darkArea.
        int[][] pix = null;
        if (flag == 1) {
            pix = lightPix;
        } else {
            pix = darkPix;
        }
        for (int i = 0; i < options.length; i++) {
            Option op = options[i];
            // 0是黑色,
            Point center = op.center;
            Rect rect = new Rect(center, optionSize);
            rect.x -= rect.width / 2;
            rect.y -= rect.height / 2;
            // The count of points found by ImgProcess.scanColor for value 0 in the window becomes
            // the option's area.
            List<Point> ps = ImgProcess.scanColor(pix, 0, rect, rect.width, rect.height, 1);

            Rect rect2 = new Rect(center, centerSize);
            rect2.x -= rect2.width / 2;
            rect2.y -= rect2.height / 2;
            List<Point> ps2 = ImgProcess.scanColor(pix, 0, rect2, rect2.width, rect2.height, 1);
            // centerArea and bigCenterArea are written on every call, so they always reflect
            // whichever grid was scanned last.
            op.centerArea = ps2.size();

            Rect rect3 = new Rect(center, bigCenterSize);
            rect3.x -= rect3.width / 2;
            rect3.y -= rect3.height / 2;
            // The big center scan is passed a height 2 pixels taller than its rectangle.
            List<Point> ps3 = ImgProcess.scanColor(pix, 0, rect3, rect3.width, rect3.height + 2, 1);
            op.bigCenterArea = ps3.size();

            if (flag == 1) {
                op.lightArea = ps.size();
            } else {
                op.darkArea = ps.size();
            }
        }
    }

    /**
     * 获取背景平均值
     */
    private void getBackgroundMean() {
        // Two-pass mean: first the plain mean, then the mean of only those pixels within 15% of
        // it, which drops outliers; e.g. 100, 100, 100, 160 give 115, then 100 once 160 (ratio
        // 1.39) is excluded.
        int width = backgroundPix.length;
        int height = backgroundPix[0].length;
        int sum = 0;
        for (int w = 0; w < width; w++) {
            for (int h = 0; h < height; h++) {
                sum += backgroundPix[w][h];
            }
        }

        int tmpMean = sum / width / height;
        int tmpCount = 0;
        sum = 0;
        for (int w = 0; w < width; w++) {
            for (int h = 0; h < height; h++) {
                double rate = backgroundPix[w][h] * 1.0 / tmpMean;
                if (rate > 0.85 && rate < 1.15) {
                    sum += backgroundPix[w][h];
                    tmpCount++;
                }
            }
        }
        backgroundMean = sum / tmpCount;
        System.out.println("backgroundMean=" + backgroundMean);
    }

    /**
     * Single-choice decision that relies on lightArea, isFill and isReflect already stored on the
     * options; it neither recounts nor re-flags before reading them.
     */
    public List<Integer> getSingleChoiceResult2() {
        //选项面积
        System.out.println("getSingleChoiceResult");
        int threshold = (int) (optionHeight * optionWidth * 0.65);
        List<Integer> fillList = new ArrayList<>();
        List<Integer> ret = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append(num).append(".");
        if (options != null) {
            //白激活但无反光,或者黑激活&单个
            int fillMaxLightArea = 0;
            int fillMaxIndex = 0;
            for (int i = 0; i < options.length; i++) {
                if (options[i].lightArea >= threshold) {
                    fillList.add(i);
                }
                sb.append(num2ABCDE(i)).append("=").append(options[i].lightArea).append(" ");
                if (options[i].lightArea > fillMaxLightArea) {
                    fillMaxLightArea = options[i].lightArea;
                    fillMaxIndex = i;
                }
            }

            sb.append("选了:");

            List<Integer> reflectList = getReflect();
            Option maxOP = options[fillMaxIndex];

            // A lone option over the 65% threshold is returned if it is flagged filled or
            // reflective; otherwise no later branch matches and the result is empty.
            if (fillList.size() == 1 && (maxOP.isFill || maxOP.isReflect)) {
                sb.append(num2ABCDE(fillList.get(0)));
                System.out.println(sb);
                return fillList;
            }
            //至少2个大于阈值,还需要和最大的做一下比较
            if (fillList.size() > 1) {
                for (int i = 0; i < fillList.size(); i++) {
                    Option temOp = options[fillList.get(i)];
                    if (temOp.lightArea * 1.0f / fillMaxLightArea > 0.9) {
                        if (temOp.isFill || temOp.isReflect) {
                            sb.append(num2ABCDE(fillList.get(i)));
                            ret.add(fillList.get(i));
                        }else {
                            System.out.println("没涂好");
                        }
                    }
                }
                System.out.println(sb);
                if (ret.size() > 0) {
                    return ret;
                }
            }
            //一个都没有,但是特别白的的一个
            if (fillList.size() == 0) {
                int exceptMaxAreaSum = 0;
                for (int j = 0; j < options.length; j++) {
                    if (j != fillMaxIndex) {
                        exceptMaxAreaSum += options[j].lightArea;
                    }
                }
                // Same ratio bands as getMultipleIndex2, but the fill and reflect flags replace
                // the column check in the first two tests.
                int exceptMaxAreaAvg = exceptMaxAreaSum / (options.length - 1);
                if (fillMaxLightArea >= area * 0.5 && fillMaxLightArea * 1.0f / exceptMaxAreaAvg >= 1.2) {
                    if(maxOP.isFill || maxOP.isReflect) {
                        sb.append(num2ABCDE(fillMaxIndex));
                        ret.add(fillMaxIndex);
                    }else {
                        System.out.println("没涂好");
                    }
                }
                //没有超过一半,考虑反光
                else if (fillMaxLightArea >= area * 0.45) {
                    Option op = options[fillMaxIndex];
                    if (fillMaxLightArea * 1.0f / exceptMaxAreaAvg > 1.4) {
                        if(op.isFill || op.isReflect) {
                            sb.append(num2ABCDE(fillMaxIndex));
                            ret.add(fillMaxIndex);
                        }else {
                            System.out.println("没涂好");
                        }
                    } else if (op.isReflect &&
                            fillMaxLightArea * 1.0f / exceptMaxAreaAvg >= 1.2) {
                        System.out.println("反光比较厉害");
                        sb.append(num2ABCDE(fillMaxIndex));
                        ret.add(fillMaxIndex);
                    } else {
                        if(reflectList.size()>0){
                            // The instance is marked reflective as soon as any option qualifies,
                            // even if none is then chosen.
                            isReflect = true;

                            if (reflectList.size() == 1) {
                                if (options[reflectList.get(0)].lightArea * 1.0f / exceptMaxAreaAvg >= 1.05) {
                                    System.out.println("反光很厉害");
                                    sb.append(num2ABCDE(reflectList.get(0)));
                                    ret.add(reflectList.get(0));
                                } else if (options[reflectList.get(0)].centerArea < centerSize.area() * 0.1) {
                                    System.out.println("反光超级厉害");
                                    sb.append(num2ABCDE(reflectList.get(0)));
                                    ret.add(reflectList.get(0));
                                }
                            } else {
                                System.out.println("多个反光");
                            }
                        }else {
                            System.out.println("没发现反光");
                            //找暗的
                            getOptionArea(2);
                            System.out.println("最后的一招");
                            //黑色的是中心
                            int exceptMaxCenterSum = 0;
                            int centerMaxArea = 0;
                            for (int j = 0; j < options.length; j++) {
                                if (options[j].bigCenterArea > centerMaxArea) {
                                    centerMaxArea = options[j].bigCenterArea;
                                    fillMaxIndex = j;
                                }
                            }

                            for (int j = 0; j < options.length; j++) {
                                if (j != fillMaxIndex) {
                                    exceptMaxCenterSum += options[j].bigCenterArea;
                                }
                            }
                            // Dark-center fallback identical to getMultipleIndex2's 45% to 50%
                            // band but with a 70% bound; only here is the column check still used.
                            int exceptMaxCenterAvg = exceptMaxCenterSum / (options.length - 1);
                            op = options[fillMaxIndex];
                            System.out.println(op.bigCenterArea * 1.0 / exceptMaxCenterAvg);
                            if (op.bigCenterArea > bigCenterSize.area() * 0.95 ||
                                    (op.bigCenterArea > bigCenterSize.area() * 0.7 && op.bigCenterArea * 1.0 / exceptMaxCenterAvg > 1.2)) {
                                if(checkAnswer(op)){
                                    System.out.println("拍得淡");
                                    sb.append(num2ABCDE(fillMaxIndex));
                                    ret.add(fillMaxIndex);
                                }else {
                                    System.out.println("没涂好");
                                }
                            }
                        }
                    }
                } else {
                    getOptionArea(2);
                    System.out.println("最后的一招");
                    //黑色的是中心
                    int exceptMaxCenterSum = 0;
                    int centerMaxArea = 0;
                    for (int j = 0; j < options.length; j++) {
                        if (options[j].bigCenterArea > centerMaxArea) {
                            centerMaxArea = options[j].bigCenterArea;
                            fillMaxIndex = j;
                        }
                    }

                    for (int j = 0; j < options.length; j++) {
                        if (j != fillMaxIndex) {
                            exceptMaxCenterSum += options[j].bigCenterArea;
                        }
                    }
                    int exceptMaxCenterAvg = exceptMaxCenterSum / (options.length - 1);
                    Option op = options[fillMaxIndex];
                    System.out.println(op.bigCenterArea * 1.0 / bigCenterSize.area());
                    System.out.println(exceptMaxCenterAvg);
                    if (op.bigCenterArea > bigCenterSize.area() * 0.95 ||
                            (op.bigCenterArea > bigCenterSize.area() * 0.7 && op.bigCenterArea * 1.0 / exceptMaxCenterAvg > 1.2)) {
                        if(checkAnswer(op)) {
                            System.out.println("拍得淡");
                            sb.append(num2ABCDE(fillMaxIndex));
                            ret.add(fillMaxIndex);
                        }else {
                            System.out.println("没涂好");
                        }
                    }
                }
            }
            System.out.println(sb);
        }
        return ret;
    }

    /**
     * Fraction of the nominal area by type: types 0 and 1 give 88%, every other value 90%; e.g.
     * area 322 gives 283 or 289.
     */
    private int getMinArea(int type) {
        int minArea = 0;
        if (type == 0) {
            minArea = (int) (area * 0.88);
        } else if (type == 1) {
            minArea = (int) (area * 0.88);
        } else if (type == 2) {
            minArea = (int) (area * 0.9);
        } else if (type == 3) {
            minArea = (int) (area * 0.9);
        } else {
            minArea = (int) (area * 0.9);
        }
        return minArea;
    }

    /**
     * Types 0 to 2 give 75% of the area, every other value 80%; e.g. area 322 gives 241 or 257.
     */
    private int getMultipleMinArea(int type) {
        int minArea = 0;
        if (type == 0) {
            minArea = (int) (area * 0.75);
        } else if (type == 1) {
            minArea = (int) (area * 0.75);
        } else if (type == 2) {
            minArea = (int) (area * 0.75);
        } else if (type == 3) {
            minArea = (int) (area * 0.8);
        } else {
            minArea = (int) (area * 0.8);
        }
        return minArea;
    }

    /**
     * Maps indices 0 to 9 to letters A to J for log output; any other value becomes "-".
     */
    private String num2ABCDE(int num) {
        String ret = "-";
        switch (num) {
            case 0:
                ret = "A";
                break;
            case 1:
                ret = "B";
                break;
            case 2:
                ret = "C";
                break;
            case 3:
                ret = "D";
                break;
            case 4:
                ret = "E";
                break;
            case 5:
                ret = "F";
                break;
            case 6:
                ret = "G";
                break;
            case 7:
                ret = "H";
                break;
            case 8:
                ret = "I";
                break;
            case 9:
                ret = "J";
                break;
        }
        return ret;
    }

}
