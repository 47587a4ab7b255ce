/*
 * Double arithmetic and comparison routed through BigDecimal. Each method converts both doubles
 * with new BigDecimal(double), which keeps the exact binary value of the double, performs one
 * operation and converts back with doubleValue. Only division rounds explicitly, half-up to the
 * requested number of decimal places; the other results are rounded only by the final conversion
 * to double.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import java.math.BigDecimal;

/**
 * BigDecimal类是一个不可改变、任意精度的有符号的十进制小数。BigDecimal由任意精度整数非标度值和32位整数标度（ scale ）组成。
 * 如果为零或正数，则scale 是右边小数点后面的位数。
 * 如果为负数，则该数字的非标度值乘以10的负scale次幂。因此，BigDecimal表示的数值是(unscaledValue × 10-scale)
 * BigDecimal类提供了四舍五入的8种模式，为其添加方法加四舍五入功能
 * 只要用BigDecimal对象表示任何一个double值，执行加法和乘法之类的操作就不会再有舍入误差了
 * 其int精度为10位，long为19位，因此对于BigInteger，BigInteger能表示的范围更大
 *
 */
@SuppressWarnings("all")
public class BigDecimalUtils {
    /**
     * Message for the IllegalArgumentException that divideBigDecimal throws when newScale is
     * negative.
     */
    private static final String ILLEGAL_ARGUMENT_INFO = "The scale must be one positive "
        + "integer or zero";

    private BigDecimalUtils() {

    }

    /**
     * 除法
     *
     * @param firstNum        被除数
     * @param secondNum       除数
     * @param newScale        小数点后位数
     * @return firstNum/secondNum
     */
    public static double divideBigDecimal(double firstNum, double secondNum, int newScale) {
        // newScale指定小数点后有效位数，非负数
        if (newScale < 0) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_INFO);
        }
        // Example: 2 and 3 with newScale 2 give 0.6666..., rounded half-up to 0.67; a secondNum of
        // 0 makes divide throw ArithmeticException.
        BigDecimal b1 = new BigDecimal(firstNum);
        BigDecimal b2 = new BigDecimal(secondNum);
        BigDecimal finalBigDeci = b1.divide(b2, newScale, BigDecimal.ROUND_HALF_UP);
        return finalBigDeci.doubleValue();
    }

    /**
     * 加法
     *
     * @param firstNum       数一
     * @param secondNum      数二
     * @return firstNum+secondNum
     */
    public static double addBigDecimal(double firstNum, double secondNum) {
        // new BigDecimal(double) throws NumberFormatException for NaN or infinite input, and the
        // same holds in every method here.
        BigDecimal b1 = new BigDecimal(firstNum);
        BigDecimal b2 = new BigDecimal(secondNum);
        BigDecimal result = b1.add(b2);
        return result.doubleValue();
    }

    /**
     * 减法
     *
     * @param firstNum         数一
     * @param secondNum        数二
     * @return firstNum-secondNum
     */
    public static double subtractBigDecimal(double firstNum, double secondNum) {
        BigDecimal duble1 = new BigDecimal(firstNum);
        BigDecimal duble2 = new BigDecimal(secondNum);
        return duble1.subtract(duble2).doubleValue();
    }

    /**
     * 乘法
     *
     * @param firstNum 数一
     * @param secondNum  数二
     * @return firstNum*secondNum
     */
    public static double multiplyBigDecimal(double firstNum, double secondNum) {
        BigDecimal result = new BigDecimal(firstNum).multiply(new BigDecimal(secondNum));

        return result.doubleValue();
    }

    /**
     * 比较大小
     * @param firstCom 数一
     * @param secondCom 数二
     * @param comType 比较大小逻辑
     * @return boolean
     */
    public static boolean isDoubleCompare(double firstCom, double secondCom, String comType) {
        // Stays false for any comType other than the six handled codes, so an unknown code reads
        // as the condition not being met.
        boolean result = false;
        BigDecimal firstExpect = new BigDecimal(firstCom);
        BigDecimal secondExpect = new BigDecimal(secondCom);
        // Switching on a null String throws NullPointerException, so comType must not be null.
        switch (comType) {
            // Each code applies its operator to firstCom versus secondCom (gt >, lt <, le <=, ge
            // >=, eq ==, ne !=); for example, isDoubleCompare(1.5, 2, "lt") is true.
            case "gt":
                result = firstExpect.compareTo(secondExpect) > 0;
                break;
            case "lt":
                result = firstExpect.compareTo(secondExpect) < 0;
                break;
            case "le":
                result = firstExpect.compareTo(secondExpect) <= 0;
                break;
            case "ge":
                result = firstExpect.compareTo(secondExpect) >= 0;
                break;
            case "eq":
                result = firstExpect.compareTo(secondExpect) == 0;
                break;
            case "ne":
                result = firstExpect.compareTo(secondExpect) != 0;
                break;
            default:
                break;
        }
        return result;
    }
}
