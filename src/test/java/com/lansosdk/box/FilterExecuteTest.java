/*
 * Runs FilterExecute on a path that does not exist and waits for its thread to end. It then
 * requires release to return within five seconds on another thread, so a hang in release fails the
 * test instead of blocking it.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterExecuteTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void releaseReturnsWhenTheSourceCannotBeRead() throws Exception {
        FilterExecute execute = new FilterExecute(RuntimeEnvironment.getApplication(), tmp.getRoot() + "/missing.mp4",
                480, 480, 1000000, tmp.getRoot() + "/out.mp4");
        execute.start();
        // Joining first makes release run only after the failed run has finished.
        execute.join();
        Thread release = new Thread(execute::release);
        release.start();
        release.join(5000);
        assertFalse(release.isAlive());
    }
}
