package com.talsara.xsync;

/**
 * Holds a raw size and time, plus copies rescaled to a display unit. Unit setters change only the
 * scaled fields and the unit.
 */
public class PerformanceMeasurement$Speed {
	private long dataSize = 0L, time = 0L, computedSpeed = 0L;// = dataSize / time
    long scaledDataSize = 0L, scaledTime = 0L;
    private long scaledSpeed = 0L;
	PerformanceMeasurement$TimeUnit timeUnit = PerformanceMeasurement$TimeUnit.sec;
	PerformanceMeasurement$DataUnit dataUnit = PerformanceMeasurement$DataUnit.kiloByte;
	/**
	 * Built from the initial units. Later unit changes update dataUnit and timeUnit, not this
	 * object.
	 */
	PerformanceMeasurement$Speed$speedUnits units = new PerformanceMeasurement$Speed$speedUnits(this, dataUnit, timeUnit);

	PerformanceMeasurement$Speed(long dataSize, long time) {
		setS(dataSize);
		setT(time);
	}
	
	PerformanceMeasurement$Speed(long dataSize, long time, long computedSpeed) {
		setS(dataSize);
		setT(time);
		getSpeed();
	}
	
	PerformanceMeasurement$Speed(PerformanceMeasurement$Speed s) {
		this(s.dataSize, s.time, s.computedSpeed);
	}
	
	/**
	 * \~english
	 * Converts dataSize(low value) to upper unit
	 * @param u data unit to convert
	 * @return the resulting data unit
	 * \~korean
	 * dataSize의 하위 단위를 대단위로 변환한다.
	 * @param u 변환할 데이터 단위
	 * @return 변환된 데이터 단위
	 */
	private PerformanceMeasurement$DataUnit convertDataUnit(PerformanceMeasurement$DataUnit u) {
	    // l counts steps up from the lowest unit, and the result unit is DU[l]. For example,
	    // requesting kiloByte with 3000 gives scaled 2 and DU[1]; with 1024 or less the value
	    // stays unscaled at DU[0].
	    int l = 0;
	    switch(u) {
		    default:
	            if (dataSize > 1024) {
	            	scaledDataSize = dataSize / 1024;
	                ++l;
	            }
	        case megaByte:
	            if (dataSize > 1024) {
	            	scaledDataSize = dataSize / 1024;
	                ++l;
	            }
	        case kiloByte:
	            if (dataSize > 1024) {
	            	scaledDataSize = dataSize / 1024;
	                ++l;
	                break;
	            }
	        case Byte:
	            scaledDataSize = dataSize;
	    }
	    dataUnit = PerformanceMeasurement$DataUnit.DU[l];
	    return dataUnit;
	}

	/**	@see setTimeUnit */     
    private PerformanceMeasurement$TimeUnit convertTimeUnit(PerformanceMeasurement$TimeUnit u) {
        // Same pattern for time. For example, requesting sec with 4500 ms gives scaled 4 and
        // TU[1]; under 1000 the value stays unscaled at TU[0].
        int l = 0;
        switch(u)
        {
        default:
                if (time >= 60) {
                	scaledTime = time / 60;
                    ++l;
                }
            case miniute:
                if (time >= 60) {
                	scaledTime = time / 60;
                    ++l;
                }
            case sec:
                if (time >= 1000) {
                	scaledTime = time / 1000;
                    ++l;
                    break;
                }
            case milliSec:
	            scaledTime = time;
        }
        timeUnit = PerformanceMeasurement$TimeUnit.TU[l];
        return timeUnit;
    }

    /** @see convertDataUnit */
    public PerformanceMeasurement$DataUnit setDataUnit(PerformanceMeasurement$DataUnit u) {
    	return convertDataUnit(u);
    }

    /** @see convertTimeUnit */
    public PerformanceMeasurement$TimeUnit setTimeUnit(PerformanceMeasurement$TimeUnit u) {
    	return convertTimeUnit(u);
    }
    
    long takeKbPerSec() {
        int s = getTUOffset() - PerformanceMeasurement$TimeUnit.sec.ordinal();
        if (s > 0) {
            do {
                if (dataSize < 60)
                	break;
                   dataSize /= 60;
                   time /= 60;
                   --s;
            } while (--s != 0);
        } else if (s < 0) {
	        if (getTUOffset() <= 1) {
	            dataSize *= 1000;
	            time *= 1000;
	        }
        }
            
        setTimeUnit(PerformanceMeasurement$TimeUnit.sec);
        setDataUnit(PerformanceMeasurement$DataUnit.kiloByte);
        return getScaledSpeed();
    }

    /** @see scaledDataSize */
    public long getS() {
    	return dataSize;
    }
    /** @see scaledDataSize */
    public PerformanceMeasurement$DataUnit getDataUnit() {
    	return dataUnit;
    }
    public int getDUOffset() {
    	return dataUnit.ordinal();
    }
    public String getDUStr() {
    	return PerformanceMeasurement$DataUnit.str[getDUOffset()];
    }
    
    /** @see computedSpeed */
    public long getV() {
    	return computedSpeed;
    }
    
    /** @see scaledSpeed */
    public long getScaledSpeed() {
    	return getScaledSpeed(null, null);
    }
    
	/** Diff between getV and getScaledSpeed is scaled value. */
    public long getScaledSpeed(PerformanceMeasurement$DataUnit du, PerformanceMeasurement$TimeUnit tu) {
    	// Null leaves that unit unchanged. Speed is integer division of the scaled values: 2048
    	// over 4 gives 512. With zero scaled time, the previous scaledSpeed is returned.
    	if (du != null)
    		setDataUnit(du);
    	if (tu != null)
    		setTimeUnit(tu);
    	
    	if (scaledTime != 0) {
    		scaledSpeed = scaledDataSize / scaledTime;
    	}
        return scaledSpeed;
    }
    
    public long getScaledSpeed(PerformanceMeasurement$Speed$speedUnits u) {
    	return getScaledSpeed(u.dataUnit, u.timeUnit);
    }
    
	/** Diff between getV and getSpeed is unscaled value. */
    public long getSpeed() {
    	// Raw size per raw time unit. A zero time keeps the last value.
    	if(time != 0) {
    		computedSpeed = dataSize / time;
    	}
    	return computedSpeed;
    }
    
    /** @see scaledTime */
    public long getT() {
    	return time;
    }
    
    /** @see scaledTime */
    public PerformanceMeasurement$TimeUnit getTimeUnit() {
    	return timeUnit;
    }
    
    public int getTUOffset() {
    	return timeUnit.ordinal();
    }
    public String getTUStr() {
    	return PerformanceMeasurement$TimeUnit.str[getTUOffset()];
    }
    
    /**
     * Rescales at once, starting from the current unit. A small value can move dataUnit down:
     * kiloByte with 500 becomes Byte.
     */
    public void setS(long s) {
    	dataSize = s;
    	convertDataUnit(dataUnit);
    }
    
    public void setV(long s) {
    	computedSpeed = s;
    }
    /**
     * Same for time: sec with 800 becomes milliSec.
     */
    public void setT(long t) {
    	time = t;    	
    	convertTimeUnit(timeUnit);
    }
}
