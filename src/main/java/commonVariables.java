/**
 * Bendri visoms klasėms parametrai.
 */
class commonVariables {

    // sdeSolveOuter.main sets any of these from an argument name=value.
    public static double xmax=1000.0;      // limit for useLimits and for the diffusion limiter
    public static double kappa=0.1;        // scale of the natural step h
    public static double deltaT=0.01;      // largest integration step
    public static double tau=0.01;         // time interval of one signal sample
    public static double lambda=3.0;       // power-law exponent of the pdf
    public static double epsilon=0.01;     // diffusion limiter parameter
    public static double eta=2.5;          // power of the multiplicative noise
    public static double lambda2=3.0;      // q-Gaussian parameter of the initial value and noise
    public static double r0a=1.0, r0b=0.0; // noise scale r0=r0b+r0a*|x|
    /**
     * Both must be positive; write spaces the bins evenly in log10 between them, 0.1 decade each
     * with the defaults.
     */
    public static double pdfScale=0.001, pdfMax=1000.0;  // histogram range

    public static int realPoints=4096;     // samples per realization, a power of two for the FFT
    public static int outPoints=60;        // histogram bins over [pdfScale, pdfMax]
    public static int threads=2;           // sdeSolveInner threads
    public static int realizations=2;      // realizations per thread

    /**
     * main sets these only from the exact words true or false.
     */
    public static boolean useLimits=false, simpleSDE=false, noise=false, minusMean=false, oldDiffusionLimiter=false;

}
