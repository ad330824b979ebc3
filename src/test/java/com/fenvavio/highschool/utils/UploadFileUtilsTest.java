/*
 * Checks the avatar upload path end to end. UploadFileUtils signs the PUT through the stub server,
 * the object is stored there, and the returned URL serves the same bytes back.
 */
package com.fenvavio.highschool.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UploadFileUtilsTest {

	@BeforeClass
	public static void startServer() {
		StubServer.ensureStarted();
	}

	/** The avatar upload: signed through /v1/osstokens, stored by the OSS stand-in, served back at the returned URL. */
	@Test
	public void uploadedImageFileIsServedAtItsUrl() throws Exception {
		// The bytes are not a real image, which shows the upload passes the file through unchanged
		// and never decodes it.
		byte[] picture = "not really a jpeg".getBytes("UTF-8");
		File file = File.createTempFile("avatar", ".jpg");
		Files.write(file.toPath(), picture);
		// The OSS upload reports from a background thread, so the test blocks on a latch for up to
		// 20 seconds.
		final CountDownLatch done = new CountDownLatch(1);
		// Holds either "uploaded <key>" or the failure message, so a failed upload shows its
		// reason in the assertion below.
		final AtomicReference<String> outcome = new AtomicReference<String>();
		String url = UploadFileUtils.uploadImageFile(RuntimeEnvironment.getApplication(), file.getPath(), "highschool/avatar/7-1",
				new SaveCallback() {
					@Override
					public void onSuccess(String key) {
						outcome.set("uploaded " + key);
						done.countDown();
					}

					@Override
					public void onProgress(String key, int byteCount, int totalSize) {
					}

					@Override
					public void onFailure(String key, OSSException e) {
						outcome.set(e.getMessage());
						done.countDown();
					}
				});
		assertTrue(done.await(20, TimeUnit.SECONDS));
		assertEquals("uploaded highschool/avatar/7-1", outcome.get());
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		assertTrue(Network.downloadFile(url, served));
		// The served bytes must match the written file exactly.
		assertArrayEquals(picture, served.toByteArray());
	}
}
