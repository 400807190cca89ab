package com.talsara.xsync;

import android.util.Log;

/**
 * Nested timer. startTime pushes a slot and endTime pops it, so start/end pairs must nest. Up to
 * 19 timers may be open at once; a 20th open start throws.
 */
public class PerformanceMeasurement {
		
	private final int maxCell = 20;
	private int crrIdx = 0;
	private long[] startTime = new long[maxCell];
	private long[] endTime = new long[maxCell];
	private long[] elapsedTime = new long[maxCell];
	private long[] startDataSize = new long[maxCell];
	private long[] endDataSize = new long[maxCell];
	private long[] processedDataSize = new long[maxCell];
	
	/**
	 * s is the distance between unit ordinals. A time step from the two lowest ordinals scales by
	 * 1000, every higher step by 60, and each data step by 1024.
	 */
	void convertUnits(int duOld, int tuOld, DataUnit du_new, TimeUnit tu_new, Long dataSize) {
        int s = tuOld - tu_new.ordinal();
        if (s > 0) {
            if (tuOld <= 1) {
                dataSize *= 1000;
                s--;
            }
            while (s-- > 0) {
                dataSize *= 60;
            }
        } else if (s < 0) {
            if (tuOld <= 1) {
                if (dataSize >= 1000) {
                    dataSize /= 1000;
                    s++;
                } else {
                    dataSize = 0L;
                }
            }

            while (s < 0) {
                if (dataSize >= 60) {
                    dataSize /= 60;
                } else {
                    dataSize = 0L;
                }
                s++;
            }
        }

        s = duOld - du_new.ordinal();
        if (s > 0) {
            if (dataSize > 1024) {
                dataSize /= 1024;
            } else {
                dataSize = 0L;
            }
        }
        else if (s < 0) {
        	while (s != 0) {
        		dataSize = dataSize << 10;
        		s++;
        	}
        }
	}
			
	/**
	 * Same scale factors as above. Time and size move in opposite directions, so their ratio holds
	 * across a time-unit change.
	 */
	void convertUnits(int duOld, int tuOld, DataUnit du_new, TimeUnit tu_new, Long dataSize, Long milliSecs) {
        int s = tuOld - tu_new.ordinal();
        if (s > 0) {
            if (tuOld <= 1) {
                milliSecs *= 1000;
                dataSize /= 1000;
                s--;
            }
            while (s-- > 0) {
                milliSecs *= 60;
                dataSize /= 60;
            }
        } else if (s < 0) {
            if (tuOld <= 1) {
                if (milliSecs >= 1000) {
                    milliSecs /= 1000;
                    dataSize *= 1000;
                    s++;
                } else {
                    milliSecs = 0L;
                }
            }

            while (s < 0) {
                if (milliSecs >= 60) {
                    milliSecs /= 60;
                    dataSize *= 60;
                } else {
                    milliSecs = 0L;
                }
                s++;
            }
        }

        s = duOld - du_new.ordinal();
        if (s < 0) {
            if (dataSize > 1024) {
                dataSize /= 1024;
            } else {
                dataSize = 0L;
            }
        }
        else if (s > 0) {
        	while (s != 0) {
	            dataSize = dataSize << 10;
	            s--;
        	}
        }

        // 데이터 크기가 0 이 될 수 도 있으니 별다른 처리를 해주지 않거나 0 이 되었을 때의 처리를 해 주자.
	}

	/**
	 * \~english
	 * Start to measure performance
	 * \~korean
	 * 성능 측정을 시작한다.<br>
	 * 
	 */ 
	public void startTime() {
		// -1 marks the data size as not given. displayResult then skips the size and speed lines.
		startTime(-1);
	}
	
	/**
	 * \~english
	 * Start to measure performance
	 * @param dataSize : data size you want to check
	 * \~korean
	 * 성능 측정을 시작한다.<br>
	 * @param dataSize : 측정하고 싶은 데이터 크기
	 */ 
	public void startTime(int dataSize) {
		// Wall-clock milliseconds, so elapsed time is in ms.
		startTime[crrIdx] = System.currentTimeMillis();
		startDataSize[crrIdx] = dataSize;
		++crrIdx;
		if (crrIdx >= maxCell)
			throw new RuntimeException();
	}
	
	/**
	 * \~english
	 * End to measure performance
	 * \~korean
	 * 성능 측정을 끝낸다.<br>
	 */
	public void endTime() {
		// 0 adds nothing to the start size in the processed total.
		endTime(0);
	}
	
	/**
	 * \~english
	 * End to measure performance
	 * @param dataSize : data size you want to check
	 * \~korean
	 * 성능 측정을 끝냄다.<br>
	 * @param dataSize : 측정하고 싶은 데이터 크기
	 */ 
	public void endTime(int dataSize) {
		// Pops the most recently opened slot. The results stay in that slot for displayResult.
		endTime[--crrIdx] = System.currentTimeMillis();
		endDataSize[crrIdx] = dataSize;
		elapsedTime[crrIdx] = endTime[crrIdx] - startTime[crrIdx];
		// Processed size is the start size plus the end size. For example, start 4096 and end 0
		// give 4096.
		processedDataSize[crrIdx] = startDataSize[crrIdx] + endDataSize[crrIdx];
		if (crrIdx < 0) {
			throw new RuntimeException();
		}
	}
	
	/**
	 * \~english
	 * Display measured result
	 * @param tu measure time unit
	 * @param du data size unit
	 * @param m user message string for identification   
	 * \~korean
	 * 측정된값을 출력한다.<br>
	 * @param tu 측정할 시간 단위
	 * @param du 측정할 데이터 크기 단위
	 * @param m 로그 식별용 사용자 메시지 
	 */
	public void displayResult(TimeUnit tu, DataUnit du, String m) {
		// Reads slot crrIdx, which after endTime is the slot just closed. Call this before the
		// next startTime overwrites that slot.
		Speed out = new Speed(processedDataSize[crrIdx], elapsedTime[crrIdx]);
		out.setTimeUnit(tu);
		Log.d("--XSync20Test--", m + " Elapsed time: " + out.scaledTime + out.getTUStr());
	    if (startDataSize[crrIdx] != -1 && endDataSize[crrIdx] != -1) {
			out.setDataUnit(du);	
			Log.d("--XSync20Test--", m + " Processed data size: " + out.scaledDataSize + out.getDUStr());
	    	long scaledSpeed = out.getScaledSpeed(DataUnit.automatic, TimeUnit.automatic);
			String speedUnit = out.getDUStr() + "/" + out.getTUStr();
			Log.d("--XSync20Test--", m + " Processing Speed : " + scaledSpeed + speedUnit);
		}
	}
	
	/**
	 * \~english
	 * Display measured result
	 * @param m user message string for identification  
	 * \~korean
	 * 측정된값을 출력한다.<br>
	 * @param m 로그 식별용 사용자 메시지 
	 */
	public void displayResult(String m) {
		// Defaults to milliseconds and kilobytes.
		displayResult(TimeUnit.milliSec, DataUnit.kiloByte, m);
	}
	
	/**
	 * \~english
	 * Display measured result
	 * \~korean
	 * 측정된값을 출력한다.<br>
	 */
	public void displayResult() {
		displayResult(TimeUnit.milliSec, DataUnit.kiloByte, "");
	}

	public enum TimeUnit {
		milliSec, sec, miniute, hour, automatic;

		static final TimeUnit[] TU = values();
		static final String[] str = {"ms", "sec", "min", "hour", ""};
	}

	public enum DataUnit {
		Byte, kiloByte, megaByte, gigaByte, automatic;

		static final DataUnit[] DU = values();
		static final String[] str = {"B", "KB", "MB", "GB", ""};
	}

	/**
	 * Holds a raw size and time, plus copies rescaled to a display unit. Unit setters change only the
	 * scaled fields and the unit.
	 */
	public static class Speed {
		private long dataSize = 0L, time = 0L, computedSpeed = 0L;// = dataSize / time
	    long scaledDataSize = 0L, scaledTime = 0L;
	    private long scaledSpeed = 0L;
		TimeUnit timeUnit = TimeUnit.sec;
		DataUnit dataUnit = DataUnit.kiloByte;
		/**
		 * Built from the initial units. Later unit changes update dataUnit and timeUnit, not this
		 * object.
		 */
		speedUnits units = new speedUnits(dataUnit, timeUnit);

		Speed(long dataSize, long time) {
			setS(dataSize);
			setT(time);
		}
	
		Speed(long dataSize, long time, long computedSpeed) {
			setS(dataSize);
			setT(time);
			getSpeed();
		}
	
		Speed(Speed s) {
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
		private DataUnit convertDataUnit(DataUnit u) {
		    // l counts steps up from the lowest unit, and the result unit is DU[l]. For example,
		    // requesting kiloByte with 3000 gives scaled 2 and DU[1]; with 1024 or less the value
		    // stays unscaled at DU[0].
		    int l = 0;
		    scaledDataSize = dataSize;
		    switch(u) {
			    default:
		            if (scaledDataSize > 1024) {
		            	scaledDataSize = scaledDataSize / 1024;
		                ++l;
		            }
		        case megaByte:
		            if (scaledDataSize > 1024) {
		            	scaledDataSize = scaledDataSize / 1024;
		                ++l;
		            }
		        case kiloByte:
		            if (scaledDataSize > 1024) {
		            	scaledDataSize = scaledDataSize / 1024;
		                ++l;
		            }
		        case Byte:
		    }
		    dataUnit = DataUnit.DU[l];
		    return dataUnit;
		}

		/**	@see setTimeUnit */     
	    private TimeUnit convertTimeUnit(TimeUnit u) {
	        // Same pattern for time. For example, requesting sec with 4500 ms gives scaled 4 and
	        // TU[1]; under 1000 the value stays unscaled at TU[0].
	        // The first step turns milliseconds into seconds, each later one divides by 60.
	        int l = 0;
	        scaledTime = time;
	        switch(u)
	        {
	        default:
	                if (scaledTime >= (l == 0 ? 1000 : 60)) {
	                	scaledTime = scaledTime / (l == 0 ? 1000 : 60);
	                    ++l;
	                }
	            case miniute:
	                if (scaledTime >= (l == 0 ? 1000 : 60)) {
	                	scaledTime = scaledTime / (l == 0 ? 1000 : 60);
	                    ++l;
	                }
	            case sec:
	                if (scaledTime >= (l == 0 ? 1000 : 60)) {
	                	scaledTime = scaledTime / (l == 0 ? 1000 : 60);
	                    ++l;
	                }
	            case milliSec:
	        }
	        timeUnit = TimeUnit.TU[l];
	        return timeUnit;
	    }

	    /** @see convertDataUnit */
	    public DataUnit setDataUnit(DataUnit u) {
	    	return convertDataUnit(u);
	    }

	    /** @see convertTimeUnit */
	    public TimeUnit setTimeUnit(TimeUnit u) {
	    	return convertTimeUnit(u);
	    }
    
	    long takeKbPerSec() {
	        int s = getTUOffset() - TimeUnit.sec.ordinal();
	        if (s > 0) {
	            do {
	                if (dataSize < 60)
	                	break;
	                   dataSize /= 60;
	                   time /= 60;
	            } while (--s != 0);
	        } else if (s < 0) {
		        if (getTUOffset() <= 1) {
		            dataSize *= 1000;
		            time *= 1000;
		        }
	        }
            
	        setTimeUnit(TimeUnit.sec);
	        setDataUnit(DataUnit.kiloByte);
	        return getScaledSpeed();
	    }

	    /** @see scaledDataSize */
	    public long getS() {
	    	return dataSize;
	    }
	    /** @see scaledDataSize */
	    public DataUnit getDataUnit() {
	    	return dataUnit;
	    }
	    public int getDUOffset() {
	    	return dataUnit.ordinal();
	    }
	    public String getDUStr() {
	    	return DataUnit.str[getDUOffset()];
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
	    public long getScaledSpeed(DataUnit du, TimeUnit tu) {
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
    
	    public long getScaledSpeed(speedUnits u) {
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
	    public TimeUnit getTimeUnit() {
	    	return timeUnit;
	    }
    
	    public int getTUOffset() {
	    	return timeUnit.ordinal();
	    }
	    public String getTUStr() {
	    	return TimeUnit.str[getTUOffset()];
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

		/**
		 * Pairs a data unit and a time unit with the Speed they scale. The int constructor looks the units
		 * up in the DU and TU tables.
		 */
		class speedUnits {
			DataUnit dataUnit;
			TimeUnit timeUnit;
		    public speedUnits(DataUnit du, TimeUnit tu) {
		    	dataUnit = du;
		    	timeUnit = tu;
		    }
		    public speedUnits(int du, int tu) {
		    	this(DataUnit.DU[du], TimeUnit.TU[tu]);
		    }
		    public speedUnits(speedUnits u) {
		    	this(u.dataUnit, u.timeUnit);
		    }
		}
	}
}
