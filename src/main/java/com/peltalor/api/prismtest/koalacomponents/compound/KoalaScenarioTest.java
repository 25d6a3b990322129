/*
 * Runs every Koala scenario found under a directory as one JUnit test case each, reporting into a
 * TestResult. The constructor works out the directory from the koala.dir property or the working
 * directory. It then empties and recreates its failed and success subfolders and asks a directory
 * data source for the scenario names. run loads each scenario, calls its test method and records a
 * failure or error for that scenario. It then copies the scenario file into failed or success, and
 * countTestCases reports the scenario count to match.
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
import junit.framework.TestCase;
import junit.framework.TestResult;

public class KoalaScenarioTest
extends TestCase
{

    /**
     * Reports one case per scenario, matching the one startTest/endTest pair that run makes for
     * each name.
     */
    public int countTestCases() {
        return scenarioNames.length;
    }

    private String currentScenario = "ScenarioTest";
    private String koalaDir;
    int executedCount = 0;
    private String[] scenarioNames;
    private File koalaDirFile;
    private KoalaDataSource dataSource;

    File failedDir;
    File successDir;

    public KoalaScenarioTest()
    {
        koalaDir=JnlpAwareProperties.getProperty("koala.dir");
        // When koala.dir is set, it is a folder name under user.home/koala; otherwise the working
        // directory holds the scenarios.
        if(koalaDir==null){
            koalaDir= System.getProperty("user.dir");

        }else{
            koalaDir= System.getProperty("user.home")+ File.separator+"koala"+File.separator+koalaDir;
        }
        System.out.println("koala directory = "+koalaDir);
        // Results from an earlier run are wiped: each results folder is deleted recursively and
        // recreated empty before any scenario runs.
        failedDir = new File(koalaDir+"/failed");
        if(failedDir.exists())
            deleteRecursively(failedDir);
        failedDir.mkdir();
        successDir = new File(koalaDir+"/success");
        if(successDir.exists())
            deleteRecursively(successDir);
        successDir.mkdir();
        koalaDirFile = new File(koalaDir);
        dataSource = new DirectoryKoalaDataSource(koalaDirFile);
        scenarioNames = dataSource.availableKoalaFullNames();
    }

    /**
     * Deletes children depth-first, because File.delete fails on a non-empty directory; the
     * returned flag is only the outcome of deleting file itself.
     */
    public static boolean deleteRecursively(File file) {
        if(file.exists()){
            File[] files = file.listFiles();
            for(int i=0; i<files.length; i++){
                if(files[i].isDirectory()){
                    deleteRecursively(files[i]);
                }else{
                    files[i].delete();
                }
            }
        }
        return file.delete();
    }

    /**
     * Copies testcases/<scenarioName> under the Koala directory into dir under the same name; a
     * copy failure is printed and leaves the test outcome unchanged.
     */
    private void archiveScenario(String scenarioName, File dir) {
        File srcFile = new File(koalaDir+ "/testcases/" + scenarioName);
        File targetFile =  new File(dir, scenarioName);
        try {
            copyFile(srcFile,targetFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Streams src into dest in 1 KB chunks until read returns no more bytes; FileOutputStream
     * creates or truncates dest.
     */
    void copyFile(File src, File dest) throws IOException{

        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dest);

        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0){
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }


    /**
     * Overrides TestCase.run so that one instance reports many cases. For each scenario it opens a
     * wrapper case and runs the loaded component's test. Any result other than SUCCESS is recorded
     * as a failure, and an exception from loading or testing as an error; then the case is closed.
     */
    public void run(TestResult testResult) {
        System.out.println("About to run "+scenarioNames.length+" tests");
        for(int i=0; i<scenarioNames.length; i++){
            System.out.println("run "+testResult.runCount());
            currentScenario = scenarioNames[i];
            final String scenarioName = scenarioNames[i];
            // A one-case wrapper that reports its own scenario, held in a final local.
            TestCase scenarioTest = new TestCase() {
                public int countTestCases() {
                    return 1;
                }

                public String getName() {
                    return scenarioName;
                }
            };
            if("PrismScenarioMaker.1PL+Amend.koala".equalsIgnoreCase(currentScenario) ||"PrismScenarioMaker.1PL+Basic Buy1.koala".equalsIgnoreCase(currentScenario)){
                System.out.println();
            }
            // The test's own name becomes the second dot-separated part, e.g.
            // PrismScenarioMaker.1PL+Amend.koala gives 1PL+Amend; a name without dots is used
            // whole.
            String[] parts = currentScenario.split("\\.");
            if(parts.length>1){
                this.setName(parts[1]);
            }else{
                this.setName(currentScenario);
            }
            testResult.startTest(scenarioTest);
            System.out.println("run after start "+testResult.runCount());
            try {
                // An exception from load or test skips archiving, so that scenario lands in
                // neither results folder.
                KoalaComponent component = dataSource.load(scenarioNames[i]);
                String test = component.test();
                if(!test.equals("SUCCESS")){
                    testResult.addFailure(scenarioTest, new AssertionFailedError("test:'"+currentScenario+"' "+test));
                    archiveScenario(currentScenario,failedDir);
                }else{
                    archiveScenario(currentScenario,successDir);
                }
            } catch (Exception e) {
                testResult.addError(scenarioTest, e);
            }
            executedCount++;
            testResult.endTest(scenarioTest);
            System.out.println("run after end "+testResult.runCount());
        }
    }

    @Override
    public String toString(){
        return "koala";
    }
}
