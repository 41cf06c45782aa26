package com.caltanix.sdk.utils.ThreadUtils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread after its owner and pool, with a running number.
 */
public class CGThreadFactory implements ThreadFactory {
    private final String name;
    private final AtomicInteger number = new AtomicInteger(1);

    public CGThreadFactory(String owner, String pool) {
        name = owner + "-" + pool + "-";
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, name + number.getAndIncrement());
    }
}
