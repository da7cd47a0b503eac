import static org.junit.Assert.*;

import org.junit.Test;

public class sdeSolveInnerTest {

    private sdeSolveInner inner=new sdeSolveInner();

    @Test
    public void performRealFFTGivesPowerOfEachFrequency() {
        // 3 + 2 cos(2 pi 2 n/16) + sin(2 pi 5 n/16): |X_k|^2 is (16*3)^2, (16)^2 and (8)^2
        double[] signal=new double[16];
        for (int n=0; n<16; n++) {
            signal[n]=3.0+2.0*Math.cos(2*Math.PI*2*n/16)+Math.sin(2*Math.PI*5*n/16);
        }
        // The power is unnormalised: a cosine of amplitude 2 gives |X_2| = 16*2/2 = 16.
        double[] power=inner.performRealFFT(signal);
        for (int k=0; k<=8; k++) {
            double expected=(k==0) ? 48*48 : (k==2) ? 16*16 : (k==5) ? 8*8 : 0.0;
            assertEquals("k="+k, expected, power[k], 1e-9);
        }
        assertEquals(5.0, signal[0], 1e-12);  // the input is left as it was
    }

    @Test
    public void qLogAndQGaussian() {
        // The values fit (x^(1-q)-1)/(1-q): x=4, q=0.5 gives (2-1)/0.5 = 2.
        assertEquals(2.0, inner.qLog(4.0, 0.5), 1e-12);
        assertEquals(0.0, inner.qLog(1.0, 2.0), 0.0);
        assertEquals(0.5, inner.qLog(2.0, 2.0), 1e-12);
        // uni gives the absolute value; D scales the sample; the signed one is symmetric
        double q=1.0+2.0/3.0, sumSigned=0.0, sumAbs=0.0;
        int negative=0;
        for (int i=0; i<20000; i++) {
            assertTrue(inner.qGaussian(q, 2.0, true)>=0.0);
            double x=inner.qGaussian(q, false);
            if (x<0) negative++;
            sumSigned+=x;
            sumAbs+=Math.abs(x);
        }
        // For an even sign the count's standard deviation is about 71, so this band allows about
        // 14 of them.
        assertTrue("negative "+negative, negative>9000&&negative<11000);
        assertTrue(Math.abs(sumSigned)<0.1*sumAbs);
    }

}
