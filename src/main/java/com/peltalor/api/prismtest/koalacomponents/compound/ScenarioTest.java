/*
 * Runs every koala scenario found in a directory as a JUnit 3 test. The constructor resolves the
 * koala directory, recreates empty failed and success subfolders, and lists the scenario names
 * from a DirectoryKoalaDataSource. run loads each scenario and calls its test method. It reports a
 * failure unless the response is exactly SUCCESS, or an error on any exception, and copies the
 * scenario file from testcases into the folder for its outcome.
 */
package com.peltalor.api.prismtest.koalacomponents.compound;

import com.peltalor.tf.core.DirectoryKoalaDataSource;
import com.peltalor.tf.core.KoalaComponent;
import com.peltalor.tf.core.KoalaDataSource;
import com.peltalor.util.JnlpAwareProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;

public class ScenarioTest extends TestCase
{
    private String      name    = "ScenarioTest";
    private String      koaladir;

    /**
     * A single instance is the whole suite, because its run method drives every scenario itself.
     */
    public static Test suite()
    {
        return new ScenarioTest();
    }

    int testCount = 0;

    private String[] tests;

    private File userDir;

    private KoalaDataSource koalaDataSource;

    File failedDir;
    File successDir;

    public int countTestCases()
    {
        return tests.length;
    }

    public ScenarioTest()
    {
        // If koala.dir is unset, the working directory is used. Otherwise the value names a
        // subfolder of koala in the user's home, so koala.dir=demo gives home/koala/demo.
        koaladir = JnlpAwareProperties.getProperty("koala.dir");
        if (koaladir == null)
            koaladir = System.getProperty("user.dir");
        else
            koaladir = System.getProperty("user.home") + File.separator + "koala" + File.separator + koaladir;
        System.out.println("koala directory = " + koaladir);
        failedDir = new File(koaladir + "/failed");
        // Deleting first means the outcome folders hold only this run's copies. mkdir creates only
        // the last level, so koaladir itself must already exist.
        if (failedDir.exists()) deleteDirectory(failedDir);
        failedDir.mkdir();
        successDir = new File(koaladir + "/success");
        if (successDir.exists()) deleteDirectory(successDir);
        successDir.mkdir();
        userDir = new File(koaladir);

        koalaDataSource = new DirectoryKoalaDataSource(userDir);

        tests = koalaDataSource.availableKoalaFullNames();

    }

    /**
     * Empties subfolders recursively before deleting the folder, since File.delete removes only
     * empty directories. It returns the result of that final delete, which is false for a missing
     * path.
     */
    static public boolean deleteDirectory(File path)
    {
        if (path.exists())
        {
            File[] files = path.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                if (files[i].isDirectory())
                {
                    deleteDirectory(files[i]);
                }
                else
                {
                    files[i].delete();
                }
            }
        }
        return (path.delete());
    }

    private void copyToDir(String file, File dir)
    {
        // The source is always read from koaladir/testcases, whatever the target folder.
        File failedScript = new File(koaladir + "/testcases/" + file);

        File dest = new File(dir, file);
        try
        {
            copy(failedScript, dest);
        }
        catch (IOException e)
        {
            // Copy errors are only printed, so a failed copy never changes the test result.
            e.printStackTrace();
        }
    }

    void copy(File src, File dst) throws IOException
    {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at end of stream, which ends the loop. Each pass writes only the len
        // bytes actually read.
        while ((len = in.read(buf)) > 0)
        {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Each scenario is reported to testResult as its own anonymous TestCase through startTest and
     * endTest, so runCount rises by one per scenario.
     */
    public void run(TestResult testResult)
    {
        System.out.println("About to run " + tests.length + " tests");
        for (int i = 0; i < tests.length; i++)
        {
            System.out.println("run " + testResult.runCount());
            // Each anonymous test's getName reports its own file, held in a final local.
            name = tests[i];
            final String testName = tests[i];
            Test currentTest = new TestCase()
            {
                public int countTestCases()
                {
                    return 1;
                }

                public String getName()
                {
                    return testName;
                }
            };
            if ("PrismScenarioMaker.1PL+Amend.koala".equalsIgnoreCase(name))
            {
                System.out.println("");
            }
            if ("PrismScenarioMaker.1PL+Basic Buy1.koala".equalsIgnoreCase(name))
            {
                System.out.println("");
            }
            // setName takes the segment after the first dot, so PrismScenarioMaker.1PL+Basic
            // Buy1.koala gives 1PL+Basic Buy1. A name with no dot is used whole.
            String[] parts = name.split("\\.");
            if (parts.length > 1)
                setName(parts[1]);
            else
                setName(name);
            testResult.startTest(currentTest);
            System.out.println("run after start " + testResult.runCount());
            try
            {
                // Loading inside the try records a scenario that cannot be loaded as an error and
                // lets the loop continue. Such scenarios are copied to neither folder.
                KoalaComponent<?> kc = koalaDataSource.load(tests[i]);
                
                String response = kc.test();
                // Any response other than exactly SUCCESS, case included, becomes a failure whose
                // message carries the response text. A null response throws here and is recorded
                // as an error.
                if (!response.equals("SUCCESS"))
                {
                    testResult.addFailure(currentTest, new AssertionFailedError("test:'" + name + "' " + response));
                    copyToDir(name, failedDir);
                }
                else
                {

                    copyToDir(name, successDir);
                }

            }
            catch (Exception e)
            {
                testResult.addError(currentTest, e);
            }

            // Because every exception is caught above, endTest runs for every scenario.
            testCount++;
            testResult.endTest(currentTest);
            System.out.println("run after end " + testResult.runCount());

        }
    }

    public String toString()
    {
        return "koala";
    }
}
