package com.xiaomi.passport.servicetoken;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Stand-in for the account SDK's service-token future: get() waits for the result and answers a
 * failed or interrupted request as a result with no token, as the SDK's future does (its callers
 * catch nothing).
 */
public class ServiceTokenFuture extends FutureTask<ServiceTokenResult> {
    public ServiceTokenFuture(Callable<ServiceTokenResult> callable) {
        super(callable);
    }

    @Override
    public ServiceTokenResult get() {
        try {
            return super.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new ServiceTokenResult(null, null, null);
        } catch (ExecutionException e) {
            return new ServiceTokenResult(null, null, null);
        }
    }
}
