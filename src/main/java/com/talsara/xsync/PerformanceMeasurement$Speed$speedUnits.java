package com.talsara.xsync;

/**
 * Pairs a data unit and a time unit with the Speed they scale. The int constructor looks the units
 * up in the DU and TU tables.
 */
class PerformanceMeasurement$Speed$speedUnits {
	final PerformanceMeasurement$Speed speed;
	PerformanceMeasurement$DataUnit dataUnit;
	PerformanceMeasurement$TimeUnit timeUnit;
    public PerformanceMeasurement$Speed$speedUnits(PerformanceMeasurement$Speed s, PerformanceMeasurement$DataUnit du, PerformanceMeasurement$TimeUnit tu) {
    	speed = s;
    	dataUnit = du;
    	timeUnit = tu;
    }
    public PerformanceMeasurement$Speed$speedUnits(PerformanceMeasurement$Speed s, int du, int tu) {
    	this(s, PerformanceMeasurement$DataUnit.DU[du], PerformanceMeasurement$TimeUnit.TU[tu]);
    }
    public PerformanceMeasurement$Speed$speedUnits(PerformanceMeasurement$Speed s, PerformanceMeasurement$Speed$speedUnits u) {
    	this(s, u.dataUnit, u.timeUnit);
    }
}
