/*
 * Plain holder for a power value, its maximum (default 1) and a minimum fraction (default 0.1);
 * the setters store values without checking range or their relation to the maximum.
 */
package com.evralio.avatar;

public class Power {
    private float power = 0;
    private float powerMax = 1;
    private float powerMinPercentage = 0.1f;

    public void setPower(final float power) {
        this.power = power;
    }

    public float getPower() {
        return power;
    }

    public float getPowerMax() {
        return powerMax;
    }

    public float getPowerMinPercentage() {
        return powerMinPercentage;
    }

    public void setPowerMax(final float powerMax) {
        this.powerMax = powerMax;
    }

    public void setPowerMinPercentage(final float powerMinPercentage) {
        this.powerMinPercentage = powerMinPercentage;
    }
}
