/*
 * Evaluates an arithmetic string with +, -, *, / and parentheses, using two stacks in the
 * shunting-yard style. formatInput splits the text into tokens. calculate pushes numbers and uses
 * runLegalOperator and runParenthesis to reduce pending operators by precedence through compute.
 * Any operators still pending are reduced at the end, and the top number is returned as text, or
 * "" on empty or non-numeric input.
 */
package com.hihonor.hwdetectrepair.commonlibrary.utils;

import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonlibrary.Log;

import java.util.Stack;

/**
 * NodeRuleCalculateUtils 节点规则计算简单 + - * / 工具类
 */
public class NodeRuleCalculateUtils {
    private static final String TAG = "NodeRuleCalculateUtils";

    private static final char RIGHT_PARENTHESIS = ')';

    private static final char LEFT_PARENTHESIS = '(';

    private static final String ALL_OPERATOR = "+- */";

    private static final char ADD_OPERATOR = '+';

    private static final char SUB_OPERATOR = '-';

    private static final char MULTI_OPERATOR = '*';

    private static final char DIV_OPERATOR = '/';

    private static final String BLANK_SPACE = " ";

    private static final int LEFT_FOUR_DECIMAL = 8;

    private static final int PRIORITY_ORDER_DIFF = 2;

    private static final String EMPTY_STRING = "";

    private static final int INDEX_FIRST = 0;

    private NodeRuleCalculateUtils() {
    }

    /**
     * calculate
     *
     * @param expression 运算表达式
     * @return 返回运算结果字符串
     */
    public static String calculate(String expression) {
        if (TextUtils.isEmpty(expression)) {
            return EMPTY_STRING;
        }
        //定义两个栈，一个是大数字(操作数)栈，一个是小字符(操作符)栈。
        Stack<Double> bigNumberStack = new Stack<Double>(); //  大数字
        Stack<Character> lowCharacterStack = new Stack<Character>();    // 小字符
        // 扫描式录入。数字直接进栈，操作符和括号可能要做运算。
        String[] strTemp = formatInput(expression);
        // True at the start, after an operator and after "(". False after a number or ")". A "-"
        // seen while it is true is a sign, so for "2*-3" the stacks become 2, -1, 3 with two
        // pending "*", which gives -6.0.
        boolean isExpectOperand = true;
        try {
            for (String str : strTemp) {
                if (!TextUtils.isEmpty(str)) {
                    // A minus where an operand is expected is a sign, applied as a multiplication
                    // by -1 of the following operand.
                    if (isExpectOperand && str.charAt(INDEX_FIRST) == SUB_OPERATOR) {
                        bigNumberStack.push(-1.0);
                        lowCharacterStack.push(MULTI_OPERATOR);
                    } else if (isLegalOperator(str.charAt(INDEX_FIRST))) {
                        runLegalOperator(bigNumberStack, lowCharacterStack, str);
                        isExpectOperand = true;
                    } else if (str.charAt(INDEX_FIRST) == LEFT_PARENTHESIS) {
                        lowCharacterStack.push(LEFT_PARENTHESIS);
                        isExpectOperand = true;
                    } else if (str.charAt(INDEX_FIRST) == RIGHT_PARENTHESIS) {
                        // 将小括号内的字符按运算法则处理到只剩下一个数字
                        runParenthesis(bigNumberStack, lowCharacterStack);
                        isExpectOperand = false;
                    } else {
                        // Any token that is not an operator or a parenthesis must parse as a
                        // double. Otherwise NumberFormatException makes the whole result "".
                        bigNumberStack.push(Double.parseDouble(str));
                        isExpectOperand = false;
                    }
                }
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
            return EMPTY_STRING;
        }
        // 将所有运算符运算完毕
        while (!lowCharacterStack.isEmpty()) {
            compute(bigNumberStack, lowCharacterStack);
        }
        if (bigNumberStack.isEmpty()) {
            return EMPTY_STRING;
        } else {
            // Double.toString form, so whole results keep a ".0", as in "14.0".
            return bigNumberStack.pop().toString();
        }
    }

    // 将小括号内的字符按运算法则处理到只剩下一个数字
    private static void runParenthesis(Stack<Double> bigNumberStack,
                                       Stack<Character> lowCharacterStack) {
        // Reduces operators until the matching "(" is on top, then discards it, leaving the
        // bracketed value on the number stack.
        while (lowCharacterStack.peek() != LEFT_PARENTHESIS) {
            compute(bigNumberStack, lowCharacterStack);
        }
        lowCharacterStack.pop();
    }

    //遇到合法运算符的操作方法
    private static void runLegalOperator(Stack<Double> bigNumberStack,
                                         Stack<Character> lowCharacterStack, String str) {
        // Pending operators of equal or higher priority are applied before the new one is pushed,
        // which makes "+" and "-" left-associative. A "(" on the stack stops the loop, because
        // priorityIsBiggerOrTheSame returns false for it.
        while (!lowCharacterStack.isEmpty() &&
                priorityIsBiggerOrTheSame("" + (lowCharacterStack.peek()), str)) {
            // 将第一个运算符和对应的两个数字出栈。经过运算后，得到的结果入栈。
            compute(bigNumberStack, lowCharacterStack);
        }
        lowCharacterStack.push(str.charAt(INDEX_FIRST));
    }

    // 弹出一个运算符和两个操作数，运算结果入栈
    private static void compute(Stack<Double> bigNumberStack,
            Stack<Character> lowCharacterStack) {
        // temp:被运算数的第二数，如数式：9-4，temp等于4。
        double temp;
        // 临时计算结果。
        double reg = 0;
        // The right operand is popped first, so for "9-4" temp is 4 and tempSecond is 9, and the
        // result is 9 - 4.
        temp = bigNumberStack.pop();
        double tempSecond = bigNumberStack.pop();
        switch (lowCharacterStack.pop()) {
            case ADD_OPERATOR:
                reg = BigDecimalUtils.addBigDecimal(tempSecond, temp);
                bigNumberStack.push(reg);
                break;
            case SUB_OPERATOR:
                reg = BigDecimalUtils.subtractBigDecimal(tempSecond, temp);
                bigNumberStack.push(reg);
                break;
            case MULTI_OPERATOR:
                reg = BigDecimalUtils.multiplyBigDecimal(tempSecond, temp);
                bigNumberStack.push(reg);
                break;
            case DIV_OPERATOR:
                // Passes LEFT_FOUR_DECIMAL (8) as the scale argument to the division helper.
                reg = BigDecimalUtils.divideBigDecimal(tempSecond, temp, LEFT_FOUR_DECIMAL);
                bigNumberStack.push(reg);
                break;
            default:
                break;
        }
    }

    /**
     * Spaces are put around every operator and parenthesis and the string is then split on single
     * spaces, so each operand, operator and parenthesis is its own token, and existing spaces yield
     * empty tokens that the caller skips.
     */
    private static String[] formatInput(String expression) {
        String tempStr = EMPTY_STRING;
        int strLength = expression.length();
        for (int i = 0; i < strLength; i++) {
            char ch = expression.charAt(i);
            if (isLegalOperator(ch) || ch == LEFT_PARENTHESIS || ch == RIGHT_PARENTHESIS) {
                tempStr = tempStr + BLANK_SPACE + ch + BLANK_SPACE;
            } else {
                tempStr += ch;
            }
        }
        return tempStr.split(BLANK_SPACE);
    }

    // 前面的运算符优先级是否大于等于后面的运算符
    private static boolean priorityIsBiggerOrTheSame(String targetStr, String otherStr) {
        if (ALL_OPERATOR.contains(targetStr) && ALL_OPERATOR.contains(otherStr)) {
            return ALL_OPERATOR.indexOf(targetStr) - ALL_OPERATOR.indexOf(otherStr)
                    > -PRIORITY_ORDER_DIFF;
        }
        Log.e(TAG, "parameter is invalid.");
        return false;
    }

    private static boolean isLegalOperator(char ch) {
        char[] legalOperatorArray = {ADD_OPERATOR, SUB_OPERATOR,
                MULTI_OPERATOR, DIV_OPERATOR};
        for (char legalCh : legalOperatorArray) {
            if (legalCh == ch) {
                return true;
            }
        }
        return false;
    }
}
