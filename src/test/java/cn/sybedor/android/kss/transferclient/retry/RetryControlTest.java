package cn.sybedor.android.kss.transferclient.retry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class RetryControlTest {

    /** A transfer that keeps failing runs the limit's number of times, then its last failure reaches the caller. */
    @Test
    public void retriesUpToTheLimitThenRethrows() throws Exception {
        RetryControl.setMaxRetryLimit(3);
        RetryDelayConfig.setRetryDelaySeconds(0, 0);
        RetryControl control = new RetryControl();
        IOException failure = new IOException("server busy");
        int[] runs = {0};
        IOException thrown = assertThrows(IOException.class, () -> {
            while (control.loopForRetry()) {
                runs[0]++;
                control.retry(failure, 0);
            }
        });
        assertSame(failure, thrown);
        assertEquals(3, runs[0]);

        RetryControl succeeding = new RetryControl();
        int passes = 0;
        while (succeeding.loopForRetry()) {
            passes++;
            succeeding.done();
        }
        assertEquals(1, passes);

        // A loop body that ends in neither done() nor retry() is a programming error.
        RetryControl forgotten = new RetryControl();
        forgotten.loopForRetry();
        assertThrows(IllegalStateException.class, forgotten::loopForRetry);
    }

    /** The server's delay hint is kept inside the configured bounds; outside them a random delay in the bounds is used. */
    @Test
    public void delayHintIsBoundedByTheConfiguration() {
        RetryDelayConfig.setRetryDelaySeconds(2, 5);
        assertEquals(3000, RetryDelayConfig.getDelay(3000));
        for (long hint : new long[]{0, 1999, 5001}) {
            long delay = RetryDelayConfig.getDelay(hint);
            assertTrue(delay >= 2000 && delay <= 5000);
        }
    }
}
