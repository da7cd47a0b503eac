/*
 * Runs a batch of stochastic-differential-equation realizations on its own thread, using
 * parameters copied once from commonVariables. Each realization steps x forward in time with an
 * adaptive step, averages x over consecutive windows of length tau into realPoints samples, bins
 * those samples into a logarithmic histogram and takes their power spectrum. Histograms and
 * spectra are summed over all realizations, divided by their count and passed to parent.put;
 * progress goes to parent.report. When testi is cleared, work stops and parent receives put(null,
 * null).
 */
import java.util.Random;

/**
 * 
 * Pati kiekvieno SDE proceso simuliacija.
 */



/**
 * 
 * SDE simuliacija.
 */
class sdeSolveInner implements Runnable  {
   
    
    /**
     * Model parameters, copied in the constructor and not changed afterwards.
     */
    private double xmax, kappa, deltaT, tau, lambda, epsilon, eta, lambda2, r0a, r0b, pdfMax, pdfScale;  // parametrai
    private int realPoints, outPoints;     // tasku skaicius
    private boolean useLimits, simpleSDE, noise, minusMean;
    public boolean testi= true; // tinkamybės kintamasis.
    private sdeSolveOuter parent=null; // tevinis objektas
    private Random generator=new Random();  // generatorius
    public double matlog2=Math.log(2);  // natūrinis logaritmas.
    public double matlog10=Math.log(10);   
    /**
     * xmas holds one realization's window samples, pdft that realization's histogram, and pdf and
     * spec the sums over realizations; iter and iterl are the current and previous (time, x)
     * pairs.
     */
    private double[] xmas, pdf, spec, pdft, iter, iterl; //  x, pdf[x], f(k)rekm spektras (k)
    private int nr=0, realizationsInner=10, realMade=0;
    /**
     * nextTimeLimit is the time at which the current tau window ends, integral accumulates x·dt
     * inside that window, and logStep is the histogram bin width in decades.
     */
    private double nextTimeLimit=0.0, integral=0.0, logStep;
    private int done=0;
    /**
     * reportNext is a threshold counted in samples over the whole batch; proc is the percent
     * reported to the parent.
     */
    private double reportNext=0;
    private int proc=0;
    private boolean oldDiffusionLimiter;


    /**
     * Konstruktorius.
     */
    public sdeSolveInner() {
     

    }

    /**
     * Copies the shared parameters and sizes the arrays, then starts the thread last, so run()
     * only sees fields that are already set.
     */
    public sdeSolveInner(int nr, int realizationsInner, sdeSolveOuter parent) {
    // imami parametrai
        xmax=commonVariables.xmax;
        realPoints=commonVariables.realPoints;
        lambda=commonVariables.lambda;
        epsilon=commonVariables.epsilon;
        eta=commonVariables.eta;
        kappa=commonVariables.kappa;
        tau=commonVariables.tau;
        deltaT=commonVariables.deltaT;
        useLimits=commonVariables.useLimits;
        oldDiffusionLimiter = commonVariables.oldDiffusionLimiter;
        simpleSDE=commonVariables.simpleSDE;
        lambda2=commonVariables.lambda2;
        r0b=commonVariables.r0b;
        r0a=commonVariables.r0a;
        noise=commonVariables.noise;
        pdfMax=commonVariables.pdfMax;
        pdfScale=commonVariables.pdfScale;
        outPoints=commonVariables.outPoints;
        minusMean=commonVariables.minusMean;
    //
    
        // seting base condtions
        this.nr=nr;
        this.realizationsInner=realizationsInner;
        this.parent=parent;

        // inicializuojami masyvai

        reportNext=realizationsInner*(realPoints/100.0);
        proc=1;

        xmas=null;
        // Example: pdfScale=0.01, pdfMax=100, outPoints=400 gives log10 span 4 and logStep=0.01.
        // The extra bin in pdf catches values exactly equal to pdfMax.
        logStep=(LogBase10(pdfMax)-LogBase10(pdfScale))/outPoints;
        pdf=new double[outPoints+1];


        for (int i=0; i<pdf.length; i++) {

            pdf[i]=0.0;

        }



        // One spectrum slot per sample, but only the first realPoints/2+1 slots ever receive power
        // values.
        spec=new double[realPoints];

        for (int i=0; i<spec.length; i++) {

            spec[i]=0.0;

        }

        new Thread(this, "Gijos numeris "+this.nr).start();


    }


    /**
     * Gijos startas.
     */
    public void run() {
 

        realMade=0;

        while (realMade<realizationsInner) {
            
            

            realization();
           

            // An aborted run hands nulls to the parent and skips the averaging.
            if (testi==false) {

                parent.put(null,null);

                return;

            }

            realMade++;



        }

        // paskaiciuojamos gautos pdf ir spektro vidurkiai
        for (int i=0;i<pdf.length;i++) {

            pdf[i]/=realizationsInner;

        }

        // Only the first half plus one of spec receives power values from realization(), so only
        // those slots are averaged.
        for (int i=0;i<spec.length/2+1;i++) {

            spec[i]/=realizationsInner;

        }


        //surenkami rezultatai
        parent.put(this.pdf, this.spec);

    }


/**
 * Pati procedurų realizacija.
 */

    private void realization() {

        pdft=new double[pdf.length];

        for (int i=0;i<pdft.length;i++) {

            pdft[i]=0.0;

        }

        xmas=new double[realPoints];
        done=0;
        integral=0.0;
        // The first averaging window ends at time tau; each recorded sample moves the limit on by
        // tau.
        nextTimeLimit=tau;


        iter=new double[2];
        iter[0]=0.0;

        double qP1=1.0+2.0/(lambda);
        double qP2=1.0+2.0/(lambda2);
        // Starting x is a one-sided q-Gaussian draw whose scale itself depends on another
        // one-sided q-Gaussian draw. The factor sqrt((q-1)/(3-q)) is real only for 1<q<3, which
        // for q=1+2/lambda means lambda>1.
        iter[1]=qGaussian(qP2, (r0b+r0a*qGaussian(qP1, Math.sqrt((qP1-1.0)/(3.0-qP1)), true)) * Math.sqrt((qP2-1.0)/(3.0-qP2)), true);
  
       
        iterl=new double[2];
        iterl[0]=0.0;
        iterl[1]=0.0;

        while ((done<xmas.length)&&(testi==true)) {

            iteration();

            // Advances proc to the first percent not yet reached. Example: realizationsInner=10
            // and realPoints=1000 make each percent 100 samples, so 250 samples done raises proc
            // from 1 to 3 (reportNext=300).
            while(reportNext<done+(double)(realMade*realPoints)) {
                proc++;
                reportNext=proc*realizationsInner*(realPoints/100.0);
            }

            parent.report(nr, proc);
       }


        if (testi==false) {

            return;
        }

        for (int i=0;i<pdft.length;i++) {

            // Turns bin counts into fractions of this realization's samples before they are added
            // to the running pdf sum.
            pdft[i]/=done;

        }



        // add to final average
        for (int i=0;i<pdf.length;i++) {

            pdf[i]+=pdft[i];

        }


        // Sums the samples in chunks, dividing each chunk by realPoints once it passes 1000, so
        // mean builds up as sum/realPoints without one large running total.
        if (minusMean==true) {

            //correct the mean
            double mean=0.0;
            double means=0.0;
            for (int i=0;i<realPoints;i++) {
                means+=xmas[i];
                if (means>1000.0) {
                    mean+=means/realPoints;
                    means=0.0;
                }

            }

             if (means>0.0) {
                mean+=means/realPoints;
                means=0.0;
            }

             for (int i=0;i<realPoints;i++) {
                xmas[i]-=mean;
            }
        }


        // čia skaičiuojamas spektras.
        double spectm[]=performRealFFT(xmas);

        // performRealFFT leaves |X_k|² only in the first n/2+1 entries; the remaining entries are
        // not power values, so they are not added.
        for (int i=0;i<spec.length/2+1;i++) {

            spec[i]+=spectm[i];

        }


        xmas=null;
        pdft=null;
        spectm=null;
    }


    /**
     * Advances one step. If the natural step h(x) exceeds deltaT, the step is capped at deltaT;
     * otherwise h(x) is used. Either way the step is cut short at the window end, where the window
     * average integral/tau is recorded as a sample.
     */
    private void iteration() {

        iterl[0]=iter[0];
        iterl[1]=iter[1];


        // Time left until the current window closes.
        double tTL=nextTimeLimit-iterl[0];
        double H=h(iterl[1]);

        if (H>deltaT) {


            // The capped step fits inside the window, so the code only integrates and records
            // nothing.
            if (deltaT<tTL) {

                iter[0]=iterl[0]+deltaT;
                iter[1]=solveDif(iterl[1],deltaT);

                integral+=iter[1]*deltaT;
                

            } else {


                 // Steps exactly to the boundary so that no part of a step is counted in the next
                 // window.
                 if (tTL>0.0) {

                    iter[0]=iterl[0]+tTL;
                    iter[1]=solveDif(iterl[1], tTL);

                    integral+=iter[1]*tTL;

                    }
                // integral supratimas
                if (noise==false) {

                    // Samples are absolute window averages, so the histogram sees non-negative
                    // values.
                    xmas[done]=Math.abs(integral/tau);

                } else {

                    xmas[done]=addOnNoise(Math.abs(integral/tau));

                }


                done++;

                pdfAdd(pdft,xmas[done-1],pdfScale,logStep);

                integral=0.0;
                nextTimeLimit+=tau;


            }



        } else {

            if (H<=tTL) {

                iter[0]=iterl[0]+H;
                // The one-argument solveDif takes exactly a step of h(x): f(X)=fc(X)·h(X) and
                // g(X)=gc(X)·sqrt(h(X)) algebraically, so this equals solveDif(x, H) without
                // computing the powers again.
                iter[1]=solveDif(iterl[1]);
                integral+=iter[1]*H;

            } else {

                if (tTL>0.0) {

                    iter[0]=iterl[0]+tTL;
                    iter[1]=solveDif(iterl[1], tTL);

                    integral+=iter[1]*tTL;

                }



           
                
                if (noise==false) {

                    xmas[done]=Math.abs(integral/tau);

                } else {

                    xmas[done]=addOnNoise(Math.abs(integral/tau));

                }

                done++;

                pdfAdd(pdft,xmas[done-1],pdfScale,logStep);

                integral=0.0;
                nextTimeLimit+=tau;

            }


        }


    }

    /**
     * Log-binned histogram index. Example with pdfScale=0.01 and logStep=0.01: val=1 gives
     * log10(100)/0.01 = bin 200. Values below pdfScale, zero included, give a negative index and
     * are skipped, as are values above pdfMax.
     */
    private void pdfAdd(double pdf[], double val, double pdfScale, double logStep) {

        
        int q=(int)Math.floor(LogBase10(val/pdfScale)/logStep);
        
        if ((q>=0)&&(q<pdf.length)) pdf[q]++;
        
    }


    /**
     * Euler–Maruyama step of length step: drift fc·step plus noise gc·sqrt(step)·N(0,1),
     * optionally clamped to [-xmax, xmax].
     */
    private double solveDif(double Xn, double step) {

        double Xn1=Xn+f(Xn,step)+g(Xn,step)*generator.nextGaussian();

        if (useLimits==true) {

            Xn1=Math.min(Math.max(Xn1,-xmax),xmax);

        }

        return Xn1;

    }


    private double solveDif(double Xn) {

        double Xn1=Xn+f(Xn)+g(Xn)*generator.nextGaussian();

        if (useLimits==true) {

            Xn1=Math.min(Math.max(Xn1,-xmax),xmax);

        }

        return Xn1;

    }





    /**
     * Equals gc(X)·sqrt(h(X)) in both SDE forms.
     */
    private double g(double X) {

        return kappa*Math.sqrt(1+X*X);

    }


    private double gc(double X) {
        
        double Y=0.0;
        
        if (simpleSDE==true) {
        Y=Math.pow(1.+X*X, eta/2.0);
        } else {
        
        Y=Math.pow(1+X*X,eta/2.0)/(Math.sqrt(1+X*X)*epsilon+1.);
                
        }
        return Y;

    }

    private double g(double X, double step) {

        return gc(X)*Math.sqrt(step);

    }

    /**
     * Equals fc(X)·h(X): in the simple form, (eta-lambda/2)(1+X²)^(eta-1)X times
     * kappa²(1+X²)^(1-eta).
     */
    private double f(double X) {
        
        double Y=0.0;
        
        if (simpleSDE==true) {
            
            Y=kappa*kappa*X*(eta-lambda/2.0);
            
        } else {
            
            double STheta=0.0;
            // The limiting term grows with X² and pulls the drift back at large |x|, scaled by
            // epsilon^(2·eta) or by xmax².
            if (oldDiffusionLimiter==true)
                STheta=X*X*Math.pow(epsilon,2.0*eta);
            else 
                STheta=X*X/(xmax*xmax);
            Y=kappa*kappa*X*(eta-lambda/2.0-STheta);
            
        }
        
        return Y;
    }

    private double fc(double X) {

        double Y=0.0;

        if (simpleSDE==true) {
            Y=(eta-lambda/2.0)*Math.pow((1+X*X),eta-1)*X;
        } else {
            double STheta=0.0;
            if (oldDiffusionLimiter==true)
                STheta=X*X*Math.pow(epsilon,2.0*eta);
            else
                STheta=X*X/(xmax*xmax);    
            Y=(eta-lambda/2.0-STheta)*Math.pow((1+X*X),eta-1)/Math.pow((epsilon*Math.sqrt(1+X*X)+1.0),2.0)*X;
            
        }
        
        return Y;

    }

    private double f(double X, double step) {

        return fc(X)*step;

    }

    /**
     * Natural time step, chosen so that gc²·h stays kappa²(1+X²); it shrinks where the diffusion
     * coefficient is large.
     */
    private double h(double X) {

        double h;

        if (simpleSDE==true) {

            h=kappa*kappa*Math.pow((1.0+X*X),1.-eta);


        } else {

            h=kappa*kappa*Math.pow((epsilon*Math.sqrt(1.0+X*X)+1),2)/Math.pow((1.0+X*X),eta-1.0);

        }

    return h;
    }

    private double r0(double X) {

     return (r0b+r0a*Math.abs(X));

    }

    /**
     * Replaces the window average with a one-sided q-Gaussian draw whose scale r0 grows linearly
     * with that average.
     */
    private double addOnNoise(double X) {
        
        double qP2=1.0+2.0/(lambda2);
        double r0=r0(X);
        
        
        return (qGaussian(qP2, r0 * Math.sqrt((qP2-1.0)/(3.0-qP2)), true));
        
        
    }

    public double qLog(double x, double q) {
        	// q-logarithm; it reduces to the natural log as q approaches 1.
        	return (Math.pow(x, 1-q)-1)/(1-q);
    }
    
    /**
     * Box–Muller form with the natural log replaced by the q-log of parameter (1+q)/(3-q).
     * Example: q=5/3 gives parameter 2. With uni true, the absolute value is returned.
     */
    public double qGaussian(double q, boolean uni) {
        
        double beta=(1+q)/(3-q);
        double r1=generator.nextDouble();
        double r2=generator.nextDouble();
        
        if (uni==true)
            return Math.abs(Math.sqrt(-2*qLog(r1, beta)) * Math.sin(2*Math.PI*r2));
        else 
        return (Math.sqrt(-2*qLog(r1, beta)) * Math.sin(2*Math.PI*r2));
        
    }
    
    public double qGaussian(double q, double D, boolean uni) {
            return D*qGaussian(q,uni);
    }
    

    /**
     * Logaritminiam 10-ies pagrindu skaičiavimų metodas
     * @param x skaičius iš kurio jinoma.
     * @return logaritmas.
     */
    public double LogBase10(double x) {

        return Math.log(x) / matlog10;

    }

    /**
     * Radix-2 FFT of a copy of the input, so xmas is left unchanged, with the imaginary part
     * starting at zero. The stages assume the length is a power of two.
     */
    public double[] performRealFFT(double[] fin) {

        double fin2[]= new double[fin.length];

        System.arraycopy(fin, 0, fin2, 0, fin.length);

        int ff=fin2.length;

        double fih[]=new double[ff];
        
        for (int i=0;i<ff;i++){
            
            fih[i]=0.0;
            
        }

        //fft start

            double caar, caai,caa2r=0,caa2i=0,carg=0, caar2,caai2;


            int caf1,caf2,caf3;


            caf1=ff-1;
            caf2=ff/2;
            // Number of butterfly stages; for example, ff=8 gives 3 stages with spans 2, 4 and 8.
            caf3=cint(Math.log(ff)/matlog2);
             int caj=caf2;

            // rikiuojama

            for (int cai=1;cai<caf1;cai++) {

            // Bit-reversal reordering; the swap happens only when cai<=caj, so each pair is
            // exchanged once.
            if (cai<=caj) {

                caar=fin2[caj];
                caai=fih[caj];
                fin2[caj]=fin2[cai];
                fih[caj]=fih[cai];
                fin2[cai]=caar;
                fih[cai]=caai;

            }


            int cak=caf2;
            while (cak<=caj) {
                caj-=cak;
                cak/=2;
            }
            caj+=cak;


            }


          for (int cal=1;cal<caf3+1;cal++) {

            // skaiciuojam e^-j2pi/l.skaic
            int caH=cint(Math.pow(2.0, cal));
            int caG=caH/2;


            int caj2=0;
            int caL2=1;

            // posūkio daugiklis pradedamas nuo 1 ir kas žingsnį pasukamas
            carg=Math.PI/caG;
            // The twiddle factor starts at 1 and is multiplied by e^(-iπ/caG) after each butterfly
            // group of the stage.
            caar2=1.0;
            caai2=0.0;
            double cacos=Math.cos(carg);
            double casin=-Math.sin(carg);

            while (caL2<caG+1) {

                caj2=caL2;

            //  skaiciuojam viena \"baterfly"vidury

                for (int cat=caj2-1;cat<=caf1;cat+=caH) {

                    int caL1=cat+caG;

                    //tiesiog dauginam
                    caa2r=fin2[caL1]*caar2-fih[caL1]*caai2;
                    caa2i=fih[caL1]*caar2+fin2[caL1]*caai2;

                    //galutine kombinacija

                    fin2[caL1]=fin2[cat]-caa2r;
                    fih[caL1]=fih[cat]-caa2i;
                    fin2[cat]=fin2[cat]+caa2r;
                    fih[cat]=fih[cat]+caa2i;

                }

                // baigiam cia

                double caarg=caar2;
                caar2=caarg*cacos-caai2*casin;
                caai2=caarg*casin+caai2*cacos;

                caL2++;

            }

     
            }


            // Turns bins 0..n/2 into power |X_k|²; for real input, higher bins mirror these.
            for (int calas=0;calas<ff/2+1;calas++) {

                // skaičiuojama galia

                fin2[calas]=fin2[calas]*fin2[calas]+fih[calas]*fih[calas];


            }

        //end fft

        return fin2;


    }

    /**
     * Apvalintojo skaičiaus paradimo procedūra.
     *@param datin kurį skaičių apvalintojumas.
     * @return apvalintas skaičius.
     */
    private int cint(double datin) {

    double dof;

    // Rounds half to even for non-negative input: 2.5 gives 2, 3.5 gives 4 and 2.7 gives 3.
    dof=Math.abs(datin-(int)datin);

    if (dof==0.5) {

        if ((int)datin %2==0) {

            return (int)datin;

        } else {

            return (int)datin+1;
        }

    }
        if (dof>0.5) {

           return (int)datin+1;

        } else {



           return (int)datin;
        }

    }

}
