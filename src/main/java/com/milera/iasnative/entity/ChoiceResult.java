/*
 * Decides which bubbles of one question were marked by comparing each Option's filled-pixel count
 * with the nominal bubble area optionWidth × optionHeight. The constructor sets the size, and the
 * caller then assigns options, id and num; the decision methods only read this state. Each
 * list-returning method picks candidates by a per-position fraction from getMinArea or
 * getMultipleMinArea, returns a lone candidate at once, and narrows several by relative size. When
 * none qualifies, it judges the largest option against the others and finally falls back to
 * options flagged isReflect. Results are zero-based indices (letters via num2ABCDE), and the
 * reasoning is printed to standard output.
 */
package com.milera.iasnative.entity;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Rect;

/**
 * 选择题的识别结果，根据各选项的填涂面积判断所选的选项
 */
public class ChoiceResult {
    /**
     * Expected bubble size in pixels; half of optionWidth also sets the horizontal span check in
     * the no-candidate branches.
     */
    public int optionWidth;
    public int optionHeight;
    /**
     * Full-bubble pixel count that every threshold multiplies; e.g. 20×20 gives 400.
     */
    public int area;


    /**
     * Sets only the size fields; options, id and num must be assigned afterwards, and with options
     * left null every method returns "-" or an empty list.
     */
    public ChoiceResult(int optionWidth, int optionHeight) {
        this.optionHeight = optionHeight;
        this.optionWidth = optionWidth;
        this.area = optionHeight * optionWidth;
    }

    public int id;
    public String num;
    /**
     * Element i is reported as letter num2ABCDE(i), so positions past the tenth all print as "-".
     */
    public Option[] options;

    /**
     * Appends the letter of each option that reaches its getMinArea fraction, in index order, with
     * no relative or fallback step; e.g. area 400 with areas 350, 370, 10, 0 gives "B", since A
     * needs 352.
     */
    public String getMultipleResult(){
        StringBuilder resStr = new StringBuilder();
        if (options != null) {

            for (int i = 0; i < options.length; i++) {
                int minArea = getMinArea(i);

                if (options[i].area >= minArea) {
                    resStr.append(num2ABCDE(i));
                }
                // Logs against id, while the other methods log against num.
                System.out.println(this.id+". "+num2ABCDE(i)+" = "+options[i].area);

            }

        }
        return resStr.length() == 0 ? "-" : resStr.toString();
    }


    /**
     * 多选题
     */
    public List<Integer> getMultipleIndex(){
        // Candidates pass the looser getMultipleMinArea fraction, 75% or 80% of area.
        List<Integer> multipleItemIndex = new ArrayList<>();
        List<Integer> finalIndex = new ArrayList<>();
        StringBuilder result = new StringBuilder();
        // The log line gains "letter=area " for each option, then "选了:" and the chosen letters; it
        // is printed and not returned.
        result.append(this.num).append(".");
        if (options != null) {
            // The strict > keeps the earliest of equal maxima, and if every area is 0 then
            // maxIndex stays 0 and maxArea 0.
            int maxIndex = 0;
            // Sums only candidate areas, for the mean used when several qualify.
            int sumArea = 0;
            int maxArea = 0;
            for (int i = 0; i < options.length; i++) {
                int minArea = getMultipleMinArea(i);

                if (options[i].area >= minArea) {
                    multipleItemIndex.add(i);
                    sumArea += options[i].area;
                }

                result.append(num2ABCDE(i)).append("=").append(options[i].area).append(" ");

                if (options[i].area > maxArea){
                    maxArea = options[i].area;
                    maxIndex = i;
                }

            }
            result.append("选了:");

            // Exactly one candidate is returned as-is, skipping the refinement and fallback below.
            if (multipleItemIndex.size() == 1){
                result.append(num2ABCDE(multipleItemIndex.get(0)));
                System.out.println(result);
                return multipleItemIndex;
            } else if (multipleItemIndex.size() >= 1){
                int avgArea = sumArea / multipleItemIndex.size();

                for (int i = 0; i < multipleItemIndex.size(); i++) {
                    if (options[multipleItemIndex.get(i)].area > area * 0.95 || options[multipleItemIndex.get(i)].area * 1.0f / avgArea > 0.75){
                        result.append(num2ABCDE(multipleItemIndex.get(i)));
                        finalIndex.add(multipleItemIndex.get(i));
                    }
                }
            } else if (multipleItemIndex.size() == 0) {
                // 没有选项达到阈值时，按最大面积选项的填涂比例及与其他选项平均面积的比值判断
                Option selectedOption = options[maxIndex];
                // Compares filled pixels with the detected rect's own area, so a small solid mark
                // scores high; e.g. 250 pixels in a 20×20 rect gives 0.625.
                double fillRatio = maxArea * 1.0 / selectedOption.rect.area();
                System.out.println("最大的填涂比例:"+fillRatio);
                // The largest is taken outright at 60% of the nominal area with over 60% of its
                // own rect filled.
                if (maxArea >= area * 0.6 && fillRatio > 0.6){
                    result.append(num2ABCDE(maxIndex));
                    finalIndex.add(maxIndex);
                } else if (maxArea >= area * 0.5 && selectedOption.rect.x <= selectedOption.center.x - optionWidth/2 + 1 && selectedOption.rect.x + selectedOption.rect.width >= selectedOption.center.x + optionWidth/2 - 1){
                    int otherAvgArea = 0;
                    int otherSumArea = 0;
                    for (int i = 0; i < options.length; i++) {
                        if (i == maxIndex) {
                            continue;
                        }
                        otherSumArea += options[i].area;
                    }

                    // Integer mean of the other options, so at least two options are needed or
                    // this throws ArithmeticException. If every other area is 0, the float
                    // division below gives Infinity and the largest is accepted.
                    otherAvgArea = otherSumArea / (options.length - 1);
                    // At 60% of area the largest needs 1.8 times the others' mean, and at 50% it
                    // needs twice it; e.g. area 400 with max 220 and others averaging 100 gives
                    // 2.2 and is accepted.
                    if (maxArea >= area * 0.6 && ((maxArea * 1.0f / otherAvgArea) > 1.8)) {
                        result.append(num2ABCDE(maxIndex));
                        finalIndex.add(maxIndex);
                    } else if (maxArea >= area * 0.5 && ((maxArea * 1.0f / otherAvgArea) > 2)) {
                        result.append(num2ABCDE(maxIndex));
                        finalIndex.add(maxIndex);
                    }
                }

                // Last resort: every option flagged isReflect is taken, so several indices may
                // come back.
                if (finalIndex.size() == 0){
                    for (int i = 0; i < options.length; i++) {
                        if (options[i].isReflect) {
                            result.append(num2ABCDE(i));
                            finalIndex.add(i);
                        }
                    }
                }

            }
            System.out.println(result);
        }
        // Empty when options is null or no rule selected anything.
        return finalIndex;
    }

    /**
     * Same candidate thresholds as getMultipleIndex, but several candidates are kept when over
     * 110% of area or over 0.75 of the largest option's area. With none, the largest needs 80% of
     * area, or 70% plus 1.65 times the others' mean.
     */
    public List<Integer> getMultipleIndex2(){
        List<Integer> multipleItemIndex = new ArrayList<>();
        List<Integer> finalIndex = new ArrayList<>();
        StringBuilder result = new StringBuilder();
        result.append(this.num).append(".");
        if (options != null) {
            int maxIndex = 0;
            int maxArea = 0;
            for (int i = 0; i < options.length; i++) {
                int minArea = getMultipleMinArea(i);

                if (options[i].area >= minArea) {
                    multipleItemIndex.add(i);
                }

                result.append(num2ABCDE(i)).append("=").append(options[i].area).append(" ");

                if (options[i].area > maxArea){
                    maxArea = options[i].area;
                    maxIndex = i;
                }

            }
            result.append("选了:");

            if (multipleItemIndex.size() == 1){
                result.append(num2ABCDE(multipleItemIndex.get(0)));
                System.out.println(result);
                return multipleItemIndex;
            } else if (multipleItemIndex.size() >= 1){
                for (int i = 0; i < multipleItemIndex.size(); i++) {
                    // e.g. area 400 with candidates 420 and 300 keeps only 420, since
                    // 300/420≈0.71.
                    if (options[multipleItemIndex.get(i)].area > area * 1.1 || options[multipleItemIndex.get(i)].area * 1.0f / maxArea > 0.75){
                        result.append(num2ABCDE(multipleItemIndex.get(i)));
                        finalIndex.add(multipleItemIndex.get(i));
                    }
                }
            } else if (multipleItemIndex.size() == 0) {
                // 没有选项达到阈值时，按最大面积及与其他选项平均面积的比值判断
                if (maxArea >= area * 0.8){
                    result.append(num2ABCDE(maxIndex));
                    finalIndex.add(maxIndex);
                } else if (maxArea >= area * 0.7 ){
                    // e.g. area 400 with max 290 and others averaging 160 gives 1.81 and is
                    // accepted; an integer-mean zero divisor behaves as in getMultipleIndex.
                    int otherAvgArea = 0;
                    int otherSumArea = 0;
                    for (int i = 0; i < options.length; i++) {
                        if (i == maxIndex) {
                            continue;
                        }
                        otherSumArea += options[i].area;
                    }

                    otherAvgArea = otherSumArea / (options.length - 1);
                    if (((maxArea * 1.0f / otherAvgArea) > 1.65)) {
                        result.append(num2ABCDE(maxIndex));
                        finalIndex.add(maxIndex);
                    }
                }

                // Reflect fallback may return several indices here.
                if (finalIndex.size() == 0){
                    for (int i = 0; i < options.length; i++) {
                        if (options[i].isReflect) {
                            result.append(num2ABCDE(i));
                            finalIndex.add(i);
                        }
                    }
                }

            }
            System.out.println(result);
        }
        return finalIndex;
    }



    /**
     * 单选题
     */
    public List<Integer> getSingleChoiceResult(){
        // Candidates need the stricter getMinArea fraction, and several are narrowed to those
        // above 0.85 of the largest, so near-equal marks can still return more than one index;
        // e.g. 380 and 360 of area 400 both stay. The no-candidate branch uses the same rules as
        // getMultipleIndex.
        List<Integer> multipleItemIndex = new ArrayList<>();
        List<Integer> finalIndex = new ArrayList<>();
        StringBuilder result = new StringBuilder();
        result.append(this.num).append(".");
        if (options != null) {
            int maxIndex = 0;
            int maxArea = 0;
            for (int i = 0; i < options.length; i++) {
                int minArea = getMinArea(i);

                if (options[i].area >= minArea) {
                    multipleItemIndex.add(i);
                }

                result.append(num2ABCDE(i)).append("=").append(options[i].area).append(" ");

                if (options[i].area > maxArea){
                    maxArea = options[i].area;
                    maxIndex = i;
                }

            }

            result.append("选了:");

            if (multipleItemIndex.size() == 1){
                result.append(num2ABCDE(multipleItemIndex.get(0)));
                System.out.println(result);
                return multipleItemIndex;
            } else if (multipleItemIndex.size() >= 1){
                for (int i = 0; i < multipleItemIndex.size(); i++) {
                    if (options[multipleItemIndex.get(i)].area * 1.0f / maxArea > 0.85){
                        result.append(num2ABCDE(multipleItemIndex.get(i)));
                        finalIndex.add(multipleItemIndex.get(i));
                    }
                }
            } else if (multipleItemIndex.size() == 0) {
                // 没有选项达到阈值时，按最大面积选项的填涂比例及与其他选项平均面积的比值判断
                Option selectedOption = options[maxIndex];
                double fillRatio = maxArea * 1.0 / selectedOption.rect.area();
                System.out.println("最大的填涂比例:"+fillRatio);
                if (maxArea >= area * 0.6 && fillRatio > 0.6){
                    result.append(num2ABCDE(maxIndex));
                    finalIndex.add(maxIndex);
                } else if (maxArea >= area * 0.5 && selectedOption.rect.x <= selectedOption.center.x - optionWidth/2 + 1 && selectedOption.rect.x + selectedOption.rect.width >= selectedOption.center.x + optionWidth/2 - 1){
                    int otherAvgArea = 0;
                    int otherSumArea = 0;
                    for (int i = 0; i < options.length; i++) {
                        if (i == maxIndex) {
                            continue;
                        }
                        otherSumArea += options[i].area;
                    }

                    otherAvgArea = otherSumArea / (options.length - 1);
                    if (maxArea >= area * 0.6 && ((maxArea * 1.0f / otherAvgArea) > 1.8)) {
                        result.append(num2ABCDE(maxIndex));
                        finalIndex.add(maxIndex);
                    } else if (maxArea >= area * 0.5 && ((maxArea * 1.0f / otherAvgArea) > 2)) {
                        result.append(num2ABCDE(maxIndex));
                        finalIndex.add(maxIndex);
                    }
                }

                if (finalIndex.size() == 0){
                    for (int i = 0; i < options.length; i++) {
                        if (options[i].isReflect) {
                            result.append(num2ABCDE(i));
                            finalIndex.add(i);
                        }
                    }
                    // The reflect fallback is kept only when exactly one option is flagged; two or
                    // more give an empty answer.
                    if (finalIndex.size() > 1){
                        finalIndex.clear();
                    }
                }

            }
            System.out.println(result);
        }
        return finalIndex;
    }

    /**
     * Adds a contrast test against the smallest option area: a chosen option must exceed 110% of
     * that minimum. A failing lone candidate drops into the multi-candidate loop, fails again and
     * yields an empty list without the reflect fallback; e.g. area 400 with every option at 360
     * returns nothing, as 360 is not above 396.
     */
    public List<Integer> getSingleChoiceResult2(){
        List<Integer> multipleItemIndex = new ArrayList<>();
        List<Integer> finalIndex = new ArrayList<>();
        StringBuilder result = new StringBuilder();
        result.append(this.num).append(".");
        if (options != null) {
            // Starts at 0, but the i == 0 test below seeds it with the first option's area.
            int minOptionArea = 0;
            int maxIndex = 0;
            int maxArea = 0;
            for (int i = 0; i < options.length; i++) {
                int minArea = getMinArea(i);

                if (options[i].area >= minArea) {
                    multipleItemIndex.add(i);
                }

                result.append(num2ABCDE(i)).append("=").append(options[i].area).append(" ");

                if (options[i].area > maxArea){
                    maxArea = options[i].area;
                    maxIndex = i;
                }

                // 寻找面积最小的选项
                if (options[i].area < minOptionArea || i == 0){
                    // A blank option (area 0) makes the minimum 0, and then every positive area
                    // passes the 1.1 tests.
                    minOptionArea = options[i].area;
                }

            }
            System.out.println("min="+minOptionArea);

            result.append("选了:");

            if (multipleItemIndex.size() == 1 && options[multipleItemIndex.get(0)].area > minOptionArea * 1.1){
                result.append(num2ABCDE(multipleItemIndex.get(0)));
                System.out.println(result);
                return multipleItemIndex;
            } else if (multipleItemIndex.size() >= 1){
                for (int i = 0; i < multipleItemIndex.size(); i++) {
                    if (options[multipleItemIndex.get(i)].area * 1.0f / maxArea > 0.85 && options[multipleItemIndex.get(i)].area > minOptionArea * 1.1){
                        result.append(num2ABCDE(multipleItemIndex.get(i)));
                        finalIndex.add(multipleItemIndex.get(i));
                    }
                }
            } else if (multipleItemIndex.size() == 0) {
                // 没有选项达到阈值时，按最大面积及与其他选项平均面积的比值判断
                if (maxArea >= area * 0.65 ){
                    // With no candidate, the largest needs 65% of area and more than 1.15 times
                    // the others' integer mean; e.g. 270 of 400 against others averaging 200 gives
                    // 1.35 and is accepted.
                    int otherAvgArea = 0;
                    int otherSumArea = 0;
                    for (int i = 0; i < options.length; i++) {
                        if (i == maxIndex) {
                            continue;
                        }
                        otherSumArea += options[i].area;
                    }

                    otherAvgArea = otherSumArea / (options.length - 1);
                    if (((maxArea * 1.0f / otherAvgArea) > 1.15)) {
                        result.append(num2ABCDE(maxIndex));
                        finalIndex.add(maxIndex);
                    }
                }

                if (finalIndex.size() == 0){
                    for (int i = 0; i < options.length; i++) {
                        if (options[i].isReflect) {
                            result.append(num2ABCDE(i));
                            finalIndex.add(i);
                        }
                    }
                    if (finalIndex.size() > 1){
                        finalIndex.clear();
                    }
                }

            }
            System.out.println(result);
        }
        return finalIndex;
    }


    /**
     * Maps indices 0–9 to A–J; any other index, negatives included, gives "-", the same text
     * getMultipleResult returns for no answer.
     */
    private String num2ABCDE(int num) {
        String choice;
        switch (num) {
            case 0:
                choice = "A";
                break;
            case 1:
                choice = "B";
                break;
            case 2:
                choice = "C";
                break;
            case 3:
                choice = "D";
                break;
            case 4:
                choice = "E";
                break;
            case 5:
                choice = "F";
                break;
            case 6:
                choice = "G";
                break;
            case 7:
                choice = "H";
                break;
            case 8:
                choice = "I";
                break;
            case 9:
                choice = "J";
                break;
            default:
                choice = "-";
                break;
        }
        return choice;
    }

    /**
     * Single-choice threshold, truncated: 88% of area for indices 0 and 1, 90% from index 2; e.g.
     * area 400 gives 352 and 360.
     */
    private int getMinArea(int i) {
        int minArea = 0;
        if (i == 0) {
            minArea = (int) (this.area * 0.88);
        } else if (i == 1) {
            minArea = (int) (this.area * 0.88);
        } else if (i == 2) {
            minArea = (int) (this.area * 0.90);
        } else if (i == 3) {
            minArea = (int) (this.area * 0.90);
        } else {
            minArea = (int) (this.area * 0.9);
        }
        return minArea;
    }

    /**
     * Looser multiple-choice threshold, truncated: 75% for indices 0–2, 80% from index 3; e.g.
     * area 400 gives 300 and 320.
     */
    private int getMultipleMinArea(int i) {
        int minArea = 0;
        if (i == 0) {
            minArea = (int) (this.area * 0.75);
        } else if (i == 1) {
            minArea = (int) (this.area * 0.75);
        } else if (i == 2) {
            minArea = (int) (this.area * 0.75);
        } else if (i == 3) {
            minArea = (int) (this.area * 0.80);
        } else {
            minArea = (int) (this.area * 0.80);
        }
        return minArea;
    }
}
