/*
 * Evaluates an arithmetic text made of numbers, +, -, *, / and parentheses, and returns the result
 * as a string, or an empty string for empty input or a token that is not a number. formatInput
 * cuts the text into tokens. calculate walks the tokens using one stack of numbers and one stack
 * of operators. runLegalOperator and runParenthesis decide when stacked operators get reduced, and
 * compute pops two operands and one operator and pushes the BigDecimalUtils result. Within the
 * same priority, operators are reduced left to right.
 */
package com.hihonor.hwdetectrepair.commonbase.utils;

import android.text.TextUtils;

import com.hihonor.hwdetectrepair.commonbase.Log;

import java.util.Stack;

/**
 * Node rule calculate utils.
 *
 */
public class NodeRuleCalculateUtils {
    private static final String TAG = "NodeRuleCalculateUtils";

    private static final char SUB_OPERATOR = '-';

    private static final char MULTI_OPERATOR = '*';

    private static final char DIV_OPERATOR = '/';

    private static final char LEFT_PARENTHESIS = '(';

    private static final char RIGHT_PARENTHESIS = ')';

    private static final char ADD_OPERATOR = '+';

    private static final String BLANK_SPACE = " ";

    private static final String EMPTY_STRING = "";

    /**
     * Passed to BigDecimalUtils.divideBigDecimal as its decimal-count argument; the other
     * operations get no such argument.
     */
    private static final int LEFT_FOUR_DECIMAL = 4;

    /**
     * Index order encodes priority: '+' is 0, '-' is 1, the space at 2 only separates the groups,
     * '*' is 3 and '/' is 4.
     */
    private static final String ALL_OPERATOR = "+- */";

    private static final int PRIORITY_ORDER_DIFF = 2;

    private static final int INDEX_FIRST = 0;

    private NodeRuleCalculateUtils() {
    }

    /**
     * calculate the value of the node rule.
     * @param nodeRuleStr node rule string
     * @return result string
     */
    public static String calculate(String nodeRuleStr) {
        String result = EMPTY_STRING;
        if (TextUtils.isEmpty(nodeRuleStr)) {
            return result;
        }
        Stack<Double> number = new Stack<>();
        Stack<Character> symbol = new Stack<>();
        String[] splits;
        // True at the start and after an operator or '(', so a '-' in those places is a sign, as
        // in "-3" or "2*-3".
        boolean expectOperand = true;
        try {
            // add blank space between operator and operator, the char is not operator.
            splits = formatInput(nodeRuleStr);
            for (String term : splits) {
                // check the character types
                if (TextUtils.isEmpty(term)) {
                    continue;
                }
                // A minus where an operand is expected is read as a sign and applied as a
                // multiplication by -1 of the following operand.
                if (expectOperand && term.charAt(INDEX_FIRST) == SUB_OPERATOR) {
                    // The sign pair stays true for expectOperand, so "--3" stacks two -1 factors
                    // and yields 3.0.
                    number.push(-1.0);
                    symbol.push(MULTI_OPERATOR);
                } else if (isLegalOperator(term.charAt(INDEX_FIRST))) {
                    // Before the new operator is pushed, stacked operators of equal or higher
                    // priority are reduced; in "8-2+1", '-' is applied first, giving 6 and then 7.
                    runLegalOperator(number, symbol, term);
                    expectOperand = true;
                } else if (term.charAt(INDEX_FIRST) == LEFT_PARENTHESIS) {
                    symbol.push(LEFT_PARENTHESIS);
                    expectOperand = true;
                } else if (term.charAt(INDEX_FIRST) == RIGHT_PARENTHESIS) {
                    runParenthesis(number, symbol);
                    expectOperand = false;
                } else {
                    // Any token that is not an operator or parenthesis must parse as a double;
                    // otherwise the catch below returns the empty string.
                    number.push(Double.parseDouble(term));
                    expectOperand = false;
                }
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
            return result;
        }

        // Whatever is left on the stack is reduced from the top down, so later operators are
        // applied to the numbers pushed last.
        while (!symbol.isEmpty()) {
            compute(number, symbol);
        }

        if (number.isEmpty()) {
            return result;
        }

        // Double.toString formats the result, so "1+2" returns "3.0", not "3".
        return number.pop().toString();
    }

    /**
     * Reduces everything back to the matching '(' and then drops it, leaving the bracket's value
     * on the number stack.
     */
    private static void runParenthesis(Stack<Double> number, Stack<Character> symbol) {
        while (symbol.peek() != LEFT_PARENTHESIS) {
            compute(number, symbol);
        }
        symbol.pop();
    }

    private static void runLegalOperator(Stack<Double> number, Stack<Character> symbol, String term) {
        // A '(' on top is not in ALL_OPERATOR, so the priority check returns false and the
        // reduction stops at the bracket.
        while (!symbol.isEmpty() && priorityIsBiggerOrTheSame("" + symbol.peek(), term)) {
            compute(number, symbol);
        }
        symbol.push(term.charAt(INDEX_FIRST));
    }

    private static void compute(Stack<Double> number, Stack<Character> symbol) {
        // The right operand is popped first because it was pushed last; "8/2" therefore computes 8
        // divided by 2.
        double right = number.pop();
        double left = number.pop();
        char op = symbol.pop();
        switch (op) {
            case SUB_OPERATOR:
                number.push(BigDecimalUtils.subtractBigDecimal(left, right));
                break;
            case ADD_OPERATOR:
                number.push(BigDecimalUtils.addBigDecimal(left, right));
                break;
            case MULTI_OPERATOR:
                number.push(BigDecimalUtils.multiplyBigDecimal(left, right));
                break;
            case DIV_OPERATOR:
                number.push(BigDecimalUtils.divideBigDecimal(left, right, LEFT_FOUR_DECIMAL));
                break;
            default:
                break;
        }
    }

    /**
     * Every operator and parenthesis is surrounded by spaces, and other characters, including
     * spaces in the input, are copied as they are.
     */
    private static String[] formatInput(String input) {
        int length = input.length();
        String tmp = EMPTY_STRING;
        for (int i = 0; i < length; i++) {
            char c = input.charAt(i);
            if (isLegalOperator(c) || c == LEFT_PARENTHESIS || c == RIGHT_PARENTHESIS) {
                // Operators and parentheses are padded, so "(1+2)" splits into "(", "1", "+",
                // "2" and ")".
                tmp = tmp + BLANK_SPACE + c + BLANK_SPACE;
            } else {
                tmp = tmp + c;
            }
        }
        // Splitting on a single space leaves empty tokens wherever two pads meet or the text
        // begins with a pad; calculate skips them.
        return tmp.split(BLANK_SPACE);
    }

    // if the priority of pre operator is bigger than or the same as current, then return true.
    private static boolean priorityIsBiggerOrTheSame(String preOperator, String curOperator) {
        if (!ALL_OPERATOR.contains(preOperator) || !ALL_OPERATOR.contains(curOperator)) {
            Log.e(TAG, "parameter is invalid.");
            return false;
        }
        // For a stacked '*' and a new '+', i is 3-0=3 and the result is true. For a stacked '+'
        // and a new '*', i is -3 and the result is false, so '*' waits on top.
        int i = ALL_OPERATOR.indexOf(preOperator) - ALL_OPERATOR.indexOf(curOperator);
        // operators of the same priority group are less than PRIORITY_ORDER_DIFF apart
        if (i >= PRIORITY_ORDER_DIFF || Math.abs(i) < PRIORITY_ORDER_DIFF) {
            return true;
        }
        return false;
    }

    private static boolean isLegalOperator(char currentChar) {
        char[] operatorList = new char[]{ADD_OPERATOR, SUB_OPERATOR, MULTI_OPERATOR, DIV_OPERATOR};
        for (char operator : operatorList) {
            if (operator == currentChar) {
                return true;
            }
        }
        return false;
    }
}
