/*
 * Measures elapsed time with System.nanoTime between Start and End, reporting milliseconds.
 */
package Util;

public class TimeConsumingCalculation {

    private long Start = 0;

    public void Start() {
        Start = System.nanoTime();
    }

    public float End() {
        long End = System.nanoTime() - Start ;
        // Divides nanoseconds by one million, so 2,500,000 ns gives 2.5 ms.
        return End / 1000000.0f;
    }


    public String End(final String Text) {
        float Time = End();
        return new StringBuilder(Text).append(": ").append(Time).append(" ms").toString();
    }

}
