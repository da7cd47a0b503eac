/*
 * Checks commonFunctions on small fixed inputs: a line fit over a chosen x range, base-10
 * logarithms, and rounding to a number of decimals.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class commonFunctionsTest {

    @Test
    public void approximFitsOnlyPointsWithinRange() {
        // Only the three middle points lie in [1, 3], and they sit exactly on y=2x+1; the outliers
        // at 0.5 and 4 would spoil that fit.
        double[][] points={{0.5, 40.0}, {1.0, 3.0}, {2.0, 5.0}, {3.0, 7.0}, {4.0, -9.0}};
        double[] line=commonFunctions.approxim(points, 1.0, 3.0);
        assertEquals(2.0, line[0], 1e-12);
        assertEquals(1.0, line[1], 1e-12);
    }

    @Test
    public void logBase10() {
        assertEquals(3.0, commonFunctions.LogBase10(1000.0), 1e-12);
        assertEquals(-2.0, commonFunctions.LogBase10(0.01), 1e-12);
    }

    @Test
    public void roundHalfUpOnTheExactValue() {
        assertEquals(3.0, commonFunctions.round(2.5, 0), 0.0);
        assertEquals(-3.0, commonFunctions.round(-2.5, 0), 0.0);
        // The double nearest 2.675 is slightly below it, so the expected result is 2.67.
        assertEquals(2.67, commonFunctions.round(2.675, 2), 0.0);
        assertEquals(1.235, commonFunctions.round(1.2345678, 3), 0.0);
    }

}
