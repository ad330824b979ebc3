package com.dravefen.commonlib.network;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentManagerTest {

    /** Loads url through ContentManager and returns what its callback got. */
    private static ContentManager.LoadResult load(String url) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Object> result = new AtomicReference<Object>();
        ContentManager.getInstance(RuntimeEnvironment.getApplication()).getJsonByGet(0, url,
                new ContentManager.LoadCallback() {
                    @Override
                    public void onComplete(long id, String url, Object loadResult) {
                        result.set(loadResult);
                        done.countDown();
                    }
                });
        assertTrue("no callback", done.await(30, TimeUnit.SECONDS));
        return (ContentManager.LoadResult) result.get();
    }

    @Test
    public void getJsonByGetCallsBackWithNoContentWhenTheServerIsUnreachable() throws Exception {
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        ContentManager.LoadResult result = load("http://127.0.0.1:" + port + "/list?cid=3");
        assertNull(result.result);
    }
}
