/*
 * Immutable data point: the constructor sets an index, an hour, a minute, a charge state and a
 * quantity, and only getters follow, so a changed point needs a new object. Charge state and
 * quantity stay strings with no parsing, and hour and minute get no range check.
 */
package com.hihonor.hwdetectrepair.commonlibrary.history.model;

public class DubaiBatteryDot {

    private double index;
    private int hour;
    private int minute;
    private String chargeState;
    private String quantity;

    public DubaiBatteryDot(double index, int hour, int minute, String chargeState, String quantity) {
        this.index = index;
        this.hour = hour;
        this.minute = minute;
        this.chargeState = chargeState;
        this.quantity = quantity;
    }

    public double getIndex() {
        return index;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public String getChargeState() {
        return chargeState;
    }

    public String getQuantity() {
        return quantity;
    }
}
