/*
 * Uploads a small byte array through the singleton BravolorOssManager to the shared CloudServer,
 * fetches it back through a signed link, then deletes it twice to check the second delete fails.
 */
package com.bravolor.sdk.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import zalribex.stubs.CloudServer;

/** Uploads go to the object store with STS credentials, can be fetched by signed link and deleted. */
@RunWith(RobolectricTestRunner.class)
public class BravolorOssManagerTest {

    @Test
    public void uploadReachesTheStoreAndCanBeFetchedAndDeleted() throws Exception {
        CloudServer server = CloudServer.shared();
        // The server is shared across tests, so its stored objects are cleared first.
        server.reset();
        byte[] image = {1, 2, 3, 4, 5};

        String objectName = BravolorOssManager.getInstance().addFile(image);

        assertTrue(objectName, objectName.startsWith(BravolorOssManager.OSS_APP_DIRECTORY));
        // The store keys objects as bucket name, a slash, then the object name the manager
        // returned.
        assertArrayEquals(image, server.objects().get("sample-bucket/" + objectName));

        String link = BravolorOssManager.getInstance().getUrlByObjectName(objectName);
        ByteArrayOutputStream fetched = new ByteArrayOutputStream();
        try (InputStream in = new URL(link).openStream()) {
            // Reads until read returns -1, copying one byte at a time into the buffer.
            for (int b; (b = in.read()) != -1; ) fetched.write(b);
        }
        assertArrayEquals(image, fetched.toByteArray());

        assertTrue(BravolorOssManager.getInstance().delFile(objectName));
        assertFalse(server.objects().containsKey("sample-bucket/" + objectName));
        // The object is already gone, so a second delete reports false.
        assertFalse(BravolorOssManager.getInstance().delFile(objectName));
    }
}
