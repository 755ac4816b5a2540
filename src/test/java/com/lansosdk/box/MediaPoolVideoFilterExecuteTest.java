package com.lansosdk.box;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaPoolVideoFilterExecuteTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 10000)
    public void startReturnsWhenTheSourceCannotBeRead() {
        new MediaPoolVideoFilterExecute(RuntimeEnvironment.getApplication(), tmp.getRoot() + "/missing.mp4", 480, 480, 25,
                1000000, tmp.getRoot() + "/out.mp4", null).start();
    }
}
