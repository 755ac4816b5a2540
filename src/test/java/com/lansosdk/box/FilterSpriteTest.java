/*
 * Parks two threads in waitInit on one FilterSprite and checks that a single init call releases
 * both, so init must wake every waiter, not just one.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterSpriteTest {

    @Test(timeout = 10000)
    public void initLetsEveryWaiterGo() throws Exception {
        FilterSprite sprite = new FilterSprite(null, null, 320, 240, 480, 480, null);
        Thread first = new Thread(sprite::waitInit);
        Thread second = new Thread(sprite::waitInit);
        first.start();
        second.start();
        // Polls until both threads are WAITING, so init comes after both waits have begun. The 10
        // s timeout ends the test if either thread never gets there.
        while (first.getState() != Thread.State.WAITING || second.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        sprite.init();
        first.join(2000);
        second.join(2000);
        assertFalse(first.isAlive() || second.isAlive());
    }
}
