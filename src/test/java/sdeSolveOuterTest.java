/*
 * Runs sdeSolveOuter as a separate java process inside a temporary folder, so that its result
 * files land there, and checks the exit status, printed output and files. start launches the
 * process, run adds closing its input and collecting output, and read turns a result file into
 * finite (x, y) pairs.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program from its start, as the README does, in a folder of its own.
 */
public class sdeSolveOuterTest {

    @Rule
    public TemporaryFolder folder=new TemporaryFolder();

    private String output;

    private Process start(String... args) throws Exception {
        // Uses the running JVM's java binary and the compiled classes in target/classes, so the
        // main classes must be built before these tests run.
        List<String> command=new ArrayList<>(List.of(System.getProperty("java.home")+"/bin/java", "-cp", new File("target/classes").getAbsolutePath(), "sdeSolveOuter"));
        command.addAll(List.of(args));
        // Standard error is merged into the output so that error messages show up in failed
        // assertions.
        return new ProcessBuilder(command).directory(folder.getRoot()).redirectErrorStream(true).start();
    }

    private int run(String... args) throws Exception {
        Process process=start(args);
        // Closing input makes the program's input thread see end of input, which leaves the run
        // going; reading all output then blocks until the process ends.
        process.getOutputStream().close();
        output=new String(process.getInputStream().readAllBytes());
        return process.waitFor();
    }

    private double[][] read(String name) throws Exception {
        List<String> lines=Files.readAllLines(new File(folder.getRoot(), name).toPath());
        double[][] points=new double[lines.size()][];
        for (int i=0; i<points.length; i++) {
            String[] parts=lines.get(i).split("\t");
            points[i]=new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
            assertTrue(lines.get(i), Double.isFinite(points[i][0])&&Double.isFinite(points[i][1]));
        }
        return points;
    }

    @Test
    public void runWritesPdfAndSpectrum() throws Exception {
        int status=run("realPoints=1024", "outPoints=20", "tau=0.1");
        assertEquals(output, 0, status);
        assertTrue(output, output.contains("100%"));
        double[][] pdf=read("pdf.txt");
        double[][] spectrum=read("spectrum.txt");
        assertEquals(21, pdf.length);
        // write prints realPoints/2+1 spectrum rows: 1024/2+1=513.
        assertEquals(513, spectrum.length);
        // the first bin starts at pdfScale, and its centre lies half a bin (0.15 decades) above
        assertEquals(0.001*Math.pow(10, 0.15), pdf[0][0], 1e-12);
        // Row k has frequency k/(realPoints*tau), so row 1 is 1/102.4.
        assertEquals(1.0/(1024*0.1), spectrum[1][0], 1e-12);
        // the densities times the bin widths add up to the fraction of samples inside the range
        double sum=0.0;
        for (int i=0; i<pdf.length; i++) {
            // Rebuilds write's bin width with logStep=(3-(-3))/20=0.3, undoing its division by
            // width.
            sum+=pdf[i][1]*0.001*(Math.pow(10, (i+1)*0.3)-Math.pow(10, i*0.3));
        }
        // Over 0.9 means most samples fell inside [0.001, 1000].
        assertTrue("sum "+sum, sum>0.9&&sum<=1.0+1e-9);
    }

    @Test
    public void useLimitsKeepsSamplesWithinXmax() throws Exception {
        int status=run("realPoints=1024", "outPoints=30", "simpleSDE=true", "useLimits=true", "xmax=1");
        assertEquals(output, 0, status);
        // without the limit, this run puts samples in the bins above 1.58 (centres 2 and up)
        for (double[] point : read("pdf.txt")) {
            // With outPoints=30 the logStep is 0.2, so 1.9 selects the bins from centre 10^0.3≈2.0
            // up, whose lower edge 10^0.2≈1.58 already exceeds xmax=1.
            if (point[0]>1.9) assertEquals(0.0, point[1], 0.0);
        }
    }

    @Test
    public void minusMeanTakesOutZeroFrequencyPower() throws Exception {
        int status=run("realPoints=1024", "minusMean=true");
        assertEquals(output, 0, status);
        double[][] spectrum=read("spectrum.txt");
        double total=0.0;
        for (double[] point : spectrum) total+=point[1];
        assertTrue(spectrum[0][1]+" of "+total, spectrum[0][1]<1e-9*total);
    }

    @Test
    public void badArgumentEndsWithStatus2AndWritesNothing() throws Exception {
        // Covers an unknown field, a non-number for a double, a boolean other than true or false,
        // and a missing '=', where substring(0, -1) throws; each exits with status 2 before any
        // thread starts.
        for (String arg : new String[] {"nosuch=1", "tau=abc", "useLimits=yes", "threads"}) {
            int status=run("realPoints=1024", arg);
            assertEquals(output, 2, status);
            assertTrue(output, output.contains(arg));
            assertFalse(new File(folder.getRoot(), "pdf.txt").exists());
        }
    }

    @Test
    public void stopEndsALongRunWithoutResultFiles() throws Exception {
        // This run is long enough to still be going after one second.
        Process process=start("realPoints=1048576", "realizations=50");
        try {
            Thread.sleep(1000);
            process.getOutputStream().write("stop\n".getBytes());
            process.getOutputStream().flush();
            assertTrue("still running 30 s after stop", process.waitFor(30, TimeUnit.SECONDS));
        } finally {
            // Kills the process even when the wait fails, so no run outlives the test.
            process.destroyForcibly();
        }
        // A stopped run leaves written false, so main exits with status 1.
        assertEquals(1, process.exitValue());
        assertFalse(new File(folder.getRoot(), "pdf.txt").exists());
        assertFalse(new File(folder.getRoot(), "spectrum.txt").exists());
    }

}
