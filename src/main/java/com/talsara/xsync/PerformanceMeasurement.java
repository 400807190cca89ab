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
	void convertUnits(int duOld, int tuOld, PerformanceMeasurement$DataUnit du_new, PerformanceMeasurement$TimeUnit tu_new, Long dataSize) {
        int s = tuOld - tu_new.ordinal();
        if (s > 0) {
            if (tuOld <= 1) {
                dataSize *= 1000;
                s--;
            }
            do {
                dataSize *= 60;
            } while (--s != 0);
        } else if (s < 0) {
            if (tuOld <= 1) {
                if (dataSize >= 1000) {
                    dataSize /= 1000;
                    s++;
                } else {
                    dataSize = 0L;
                }
            }

            do {
                if (dataSize >= 60) {
                    dataSize /= 60;
                    s++;
                } else {
                    dataSize = 0L;
                }
            } while (++s != 0);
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
	void convertUnits(int duOld, int tuOld, PerformanceMeasurement$DataUnit du_new, PerformanceMeasurement$TimeUnit tu_new, Long dataSize, Long milliSecs) {
        int s = tuOld - tu_new.ordinal();
        if (s > 0) {
            if (tuOld <= 1) {
                milliSecs *= 1000;
                dataSize /= 1000;
                s--;
            }
            do {
                milliSecs *= 60;
                dataSize /= 60;
            } while (--s != 0);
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

            while (s != 0) {
                if (milliSecs >= 60) {
                    milliSecs /= 60;
                    dataSize *= 60;
                    s++;
                } else {
                    milliSecs = 0L;
                }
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
	            s++;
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
	public void displayResult(PerformanceMeasurement$TimeUnit tu, PerformanceMeasurement$DataUnit du, String m) {
		// Reads slot crrIdx, which after endTime is the slot just closed. Call this before the
		// next startTime overwrites that slot.
		PerformanceMeasurement$Speed out = new PerformanceMeasurement$Speed(processedDataSize[crrIdx], elapsedTime[crrIdx]);
		out.setTimeUnit(tu);
		Log.d("--XSync20Test--", m + " Elapsed time: " + out.scaledTime + out.getTUStr());
	    if (startDataSize[crrIdx] != -1 && endDataSize[crrIdx] != -1) {
			out.setDataUnit(du);	
			Log.d("--XSync20Test--", m + " Processed data size: " + out.scaledDataSize + out.getDUStr());
			String str1 = out.getDUStr() + "/" + out.getTUStr();
	    	long scaledSpeed = out.getScaledSpeed(PerformanceMeasurement$DataUnit.automatic, PerformanceMeasurement$TimeUnit.automatic);
			@SuppressWarnings("unused")
			String str2 = out.getDUStr() + "/" + out.getTUStr();
			Log.d("--XSync20Test--", m + " Processing Speed : " + scaledSpeed + str1);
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
		displayResult(PerformanceMeasurement$TimeUnit.milliSec, PerformanceMeasurement$DataUnit.kiloByte, m);
	}
	
	/**
	 * \~english
	 * Display measured result
	 * \~korean
	 * 측정된값을 출력한다.<br>
	 */
	public void displayResult() {
		displayResult(PerformanceMeasurement$TimeUnit.milliSec, PerformanceMeasurement$DataUnit.kiloByte, "");
	}
}
