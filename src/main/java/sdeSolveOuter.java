import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;

/**
 * Paleidžia sdeSolveInner gijas ir surenka jų rezultatus.
 */
class sdeSolveOuter {

    private int[] procs;            // each thread's percent
    private int shown=0;            // overall percent printed last
    private double[] pdf, spec;     // sums of the threads' averages
    private int puts=0;             // threads that have put
    private boolean written=false;  // result files written
    private boolean stopped=false;  // a thread put null results
    private sdeSolveInner[] inner;  // the threads' objects


    /**
     * Konstruktorius; the threads start at once, so the state is set up before the first one.
     */
    public sdeSolveOuter() {

        procs=new int[commonVariables.threads];
        inner=new sdeSolveInner[commonVariables.threads];

        for (int nr=0; nr<commonVariables.threads; nr++) {

            inner[nr]=new sdeSolveInner(nr, commonVariables.realizations, this);

        }

    }


    /**
     * Stops the run: each thread ends its realization loop and puts null results.
     */
    public void stop() {

        for (int i=0; i<inner.length; i++) {

            // Every thread still puts once, so main's wait still ends and the program exits with
            // status 1.
            inner[i].testi=false;

        }

    }


    /**
     * Thread nr is at proc percent; called on every step, so only a change does any work.
     */
    public void report(int nr, int proc) {

        // Other threads' slots are read unlocked and may be stale; printing only a rise inside the
        // lock keeps the shown percent from going back.
        if (procs[nr]==proc) return;

        procs[nr]=proc;
        int sum=0;

        for (int i=0; i<procs.length; i++) {

            sum+=procs[i];

        }

        // Integer mean: 50 and 99 from two threads print 74.
        int percent=sum/procs.length;

        synchronized (this) {

            if (percent>shown) {

                shown=percent;
                System.out.println(shown+"%");

            }

        }

    }


    /**
     * One thread's averages, or nulls from a stopped thread; the last one averages them over the
     * threads and writes the files, unless any thread stopped.
     */
    public synchronized void put(double[] pdf, double[] spec) {

        if (pdf==null) {

            stopped=true;

        } else {

            // The first non-null put sizes the sums, so all threads must give arrays of one
            // length.
            if (this.pdf==null) {

                this.pdf=new double[pdf.length];
                this.spec=new double[spec.length];

            }

            for (int i=0; i<pdf.length; i++) {

                // Dividing by the thread count makes the finished sum the mean: 0.4 and 0.6 from
                // two threads give 0.5.
                this.pdf[i]+=pdf[i]/procs.length;

            }

            for (int i=0; i<spec.length; i++) {

                this.spec[i]+=spec[i]/procs.length;

            }

        }

        // Null puts count too, so the last thread wakes main even after a stop.
        puts++;

        if (puts==procs.length) {

            if (stopped) {
                System.out.println("Run stopped; no files written.");
            } else {
                write();
            }
            notifyAll();

        }

    }


    /**
     * Writes pdf.txt (bin centre, density) and spectrum.txt (frequency, power).
     */
    private void write() {

        double pdfScale=commonVariables.pdfScale;
        // Decades per bin; the defaults give (3-(-3))/60 = 0.1.
        double logStep=(commonFunctions.LogBase10(commonVariables.pdfMax)-commonFunctions.LogBase10(pdfScale))/commonVariables.outPoints;
        int realPoints=commonVariables.realPoints;

        try (PrintWriter pdfOut=new PrintWriter("pdf.txt"); PrintWriter specOut=new PrintWriter("spectrum.txt")) {

            for (int i=0; i<pdf.length; i++) {

                // pdf[i] is the fraction of samples in bin i, so it is divided by the bin's width.
                double width=pdfScale*Math.pow(10, (i+1)*logStep)-pdfScale*Math.pow(10, i*logStep);
                // The centre is the geometric mean of the bin's edges, e.g. 0.001*10^0.05 for the
                // first default bin.
                pdfOut.println(pdfScale*Math.pow(10, (i+0.5)*logStep)+"\t"+pdf[i]/width);

            }

            // Frequencies from 0 to half the sample rate: 1024 samples give 513 lines spaced
            // 1/(1024*tau).
            for (int k=0; k<realPoints/2+1; k++) {

                specOut.println(k/(realPoints*commonVariables.tau)+"\t"+spec[k]);

            }

        } catch (Exception exc) {

            System.out.println("Cannot write the result files: "+exc.getMessage());
            // written stays false, so main exits with status 1.
            return;

        }

        written=true;

    }


    /**
     * Startas: name=value arguments set commonVariables, then the run waits for every thread.
     */
    public static void main(String[] args) throws InterruptedException {

        for (String arg : args) {

            try {

                // Without '=', indexOf gives -1 and substring throws, so the catch below ends the
                // run with status 2.
                Field field=commonVariables.class.getField(arg.substring(0, arg.indexOf('=')));
                String value=arg.substring(arg.indexOf('=')+1);

                if (field.getType()==int.class) {
                    field.setInt(null, Integer.parseInt(value));
                } else if (field.getType()==double.class) {
                    field.setDouble(null, Double.parseDouble(value));
                } else if (value.equals("true")||value.equals("false")) {
                    field.setBoolean(null, value.equals("true"));
                } else {
                    throw new IllegalArgumentException();
                }

            } catch (Exception exc) {

                System.out.println("Bad argument "+arg+": expected name=value with a parameter's name and a value of its type");
                System.exit(2);

            }

        }

        // Arguments are applied first, since the constructor sizes its arrays from threads.
        sdeSolveOuter outer=new sdeSolveOuter();

        // A line "stop" on standard input stops the run; the end of input leaves it going.
        Thread input=new Thread(() -> {
            BufferedReader reader=new BufferedReader(new InputStreamReader(System.in));
            try {
                for (String line=reader.readLine(); line!=null; line=reader.readLine()) {
                    if (line.trim().equals("stop")) outer.stop();
                }
            } catch (Exception exc) {
            }
        });
        // Daemon, so a readLine blocked on open input cannot keep the program alive after main
        // returns.
        input.setDaemon(true);
        input.start();

        synchronized (outer) {

            // If every thread has put before main takes the lock, the loop never waits.
            while (outer.puts<outer.procs.length) {

                outer.wait();

            }

        }

        if (!outer.written) System.exit(1);

        System.out.println("Wrote pdf.txt and spectrum.txt");

    }

}
