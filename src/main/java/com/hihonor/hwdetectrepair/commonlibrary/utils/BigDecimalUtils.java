package com.hihonor.hwdetectrepair.commonlibrary.utils;

import java.math.BigDecimal;

/**
 * BigDecimalUtils
 *
 */
public class BigDecimalUtils {
    private static final String ILLEGAL_ARGUMENT_INFO =
            "The scale must be one positive integer or zero";
    private static final String LT = "lt";
    private static final String LE = "le";
    private static final String GT = "gt";
    private static final String GE = "ge";
    private static final String EQ = "eq";
    private static final String NE = "ne";

    private BigDecimalUtils() {}

    /**
     * Divide two double data, and the precision will automatically adapt to obtain
     * divideCount is the parameter of output precision into the decimal point of the value.
     *
     * @param divisor the Divisor
     * @param dividend the Dividend
     * @param divideCount the Accuracy: the value to which the reservation is made
     * @return the Quotient
     */
    public static double divideBigDecimal(double divisor, double dividend, int divideCount) {
        if (divideCount >= 0) {
            // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
            // 0.1000000000000000055..., not 0.1; rounding is applied only by the divide scale.
            BigDecimal numeratorBigDecimal = new BigDecimal(divisor);
            BigDecimal denominatorBigDecimal = new BigDecimal(dividend);
            // Here divisor is the numerator. Dividing by zero throws ArithmeticException. Example:
            // divideBigDecimal(1, 3, 2) gives 0.33, and (2, 3, 2) gives 0.67.
            return numeratorBigDecimal.divide(denominatorBigDecimal,
                    divideCount, BigDecimal.ROUND_HALF_UP).doubleValue();
        } else {
            // A negative scale is rejected instead of being passed to divide.
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_INFO);
        }
    }

    /**
     * Double data addition.
     *
     * @param addend the Addend
     * @param augend the Augend
     * @return the Sum
     */
    public static double addBigDecimal(double addend, double augend) {
        BigDecimal sumBigDecimal = new BigDecimal(addend);
        BigDecimal sumBigDecimal2 = new BigDecimal(augend);
        // The exact sum is converted back to double, so the result can still carry binary
        // rounding; 0.1 + 0.2 returns the double nearest 0.3000000000000000166..., which is
        // 0.30000000000000004.
        return sumBigDecimal.add(sumBigDecimal2).doubleValue();
    }

    /**
     * Double data subtraction.
     *
     * @param minuend the Minuend
     * @param subtrahend the Subtrahend
     * @return the Remainder
     */
    public static double subtractBigDecimal(double minuend, double subtrahend) {
        BigDecimal subtrahendBigDecimal = new BigDecimal(minuend);
        BigDecimal subtrahendBigDecimal2 = new BigDecimal(subtrahend);
        return subtrahendBigDecimal.subtract(subtrahendBigDecimal2).doubleValue();
    }

    /**
     * Double data multiplication.
     *
     * @param multiplicand the Multiplicand
     * @param multiplier the Multiplier
     * @return the Product
     */
    public static double multiplyBigDecimal(double multiplicand, double multiplier) {
        BigDecimal multiplyBigDecimal = new BigDecimal(multiplicand);
        BigDecimal multiplyBigDecimal2 = new BigDecimal(multiplier);
        return multiplyBigDecimal.multiply(multiplyBigDecimal2).doubleValue();
    }

    /**
     * Comparison between double data.
     *
     * @param number1 first Input parameter
     * @param number2 Second input parameter
     * @param equ the Comparison relationship: Available values: lt, le, gt, ge,eq, and ne
     * @return a Comparison result
     */
    public static boolean isDoubleCompare(double number1, double number2, String equ) {
        // new BigDecimal(double) throws NumberFormatException for NaN or infinities, and a null
        // equ throws NullPointerException at the switch.
        BigDecimal numberdata1 = new BigDecimal(number1);
        BigDecimal numberdata2 = new BigDecimal(number2);
        // compareTo ignores scale, so 2.0 and 2.00 count as equal. Any operator string other than
        // the six listed returns false.
        switch (equ) {
            case LT:
                // if numberdata1 < numberdata2
                return numberdata1.compareTo(numberdata2) < 0;
            case LE:
                // if numberdata1 ≤ numberdata2
                return numberdata1.compareTo(numberdata2) <= 0;
            case GT:
                // if numberdata1 > numberdata2
                return numberdata1.compareTo(numberdata2) > 0;
            case GE:
                // if numberdata1 ≥ numberdata2
                return numberdata1.compareTo(numberdata2) >= 0;
            case EQ:
                // if numberdata1 = numberdata2
                return numberdata1.compareTo(numberdata2) == 0;
            case NE:
                // if numberdata1 ≠ numberdata2
                return numberdata1.compareTo(numberdata2) != 0;
            default:
                return false;
        }
    }
}
