/*
 * Tests ResourceFetcher.fetchItems on five kinds of items. One reuses a cached file, one takes
 * base64 inline content, one bsdiff-patches an installed binary bundle, one merges a zip into an
 * installed zip bundle, and one downloads from a local HttpServer. Each item carries the MD5 of
 * its expected content. A dynamic proxy records every callback call, and behaviour counts lines
 * logged under the DynamicReleaseBehave tag. The second test repeats a failing download with one
 * DownloadScheduler and checks that the number of requests is capped.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor.c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback;
import com.alipay.android.phone.mobilecommon.dynamicrelease.processor.DownloadScheduler;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceBizType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceInfo;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceItem;
import com.sun.net.httpserver.HttpServer;

import io.sigpipe.jbsdiff.Diff;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ResourceFetcherTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Every callback method is recorded as its name, first argument and "diff=" with the last
     * argument. The handler returns null for every method.
     */
    private final IDynamicReleaseCallback callback = (IDynamicReleaseCallback) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{IDynamicReleaseCallback.class},
            (proxy, method, args) -> events.add(method.getName() + " " + args[0] + " diff=" + args[args.length - 1]) ? null : null);
    private HttpServer server;
    /**
     * Volatile, since the server's handler thread writes it and the test thread reads it.
     */
    private volatile int requests;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free loopback port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests++;
            byte[] body = "downloaded".getBytes();
            // Only /full.bin answers 200 with "downloaded". Any other path gets 404, with length
            // -1 meaning no body.
            boolean found = exchange.getRequestURI().getPath().equals("/full.bin");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void fetchesByCacheInlineDiffAndDownload() throws Exception {
        // A file already at files/bundle/cached.txt that matches the MD5 is used in place.
        File cached = new File(app.getFilesDir(), "bundle/cached.txt");
        write(cached, "cached".getBytes());
        DynamicResourceItem fromCache = item("cached", "cached.txt", "cached".getBytes());

        DynamicResourceItem inline = item("inline", "inline.txt", "inline".getBytes());
        // Flag 0 is Base64.DEFAULT.
        inline.fileContent = Base64.encodeToString("inline".getBytes(), 0);

        // installed bundles, named in the plugins cfg: a binary one and a zip one, named as its new file
        byte[] oldBinary = "binary bundle, version one, with some code".getBytes();
        byte[] newBinary = "binary bundle, version two, with some more code".getBytes();
        File installedBinary = write(new File(app.getDir("plugins", 0), "binary.so"), oldBinary);
        File installedZip = write(new File(app.getDir("plugins", 0), "zip.bundle"), zip("a.txt", "a", "b.txt", "b1"));
        // The plugins config is written as a count, then name and path pairs, all in
        // DataOutputStream form.
        DataOutputStream cfg = new DataOutputStream(new FileOutputStream(new File(app.getDir("plugins", 0), "bundles.cfg")));
        cfg.writeInt(2);
        cfg.writeUTF("binary");
        cfg.writeUTF(installedBinary.getPath());
        cfg.writeUTF("zip");
        cfg.writeUTF(installedZip.getPath());
        cfg.close();
        ByteArrayOutputStream binaryDiff = new ByteArrayOutputStream();
        // The patch turns oldBinary into newBinary, so the fetched file must equal newBinary.
        Diff.diff(oldBinary, newBinary, binaryDiff);
        DynamicResourceItem binary = diffItem("binary", newBinary, binaryDiff.toByteArray());
        app.getApplicationInfo().nativeLibraryDir = app.getDir("lib", 0).getPath(); // set on a device, not by Robolectric
        // The diff zip replaces b.txt and adds c.txt, while a.txt must come from the installed
        // bundle.
        DynamicResourceItem zip = diffItem("zip", new byte[0], zip("b.txt", "b2", "c.txt", "c"));

        DynamicResourceItem download = item("full", "full.bin", "downloaded".getBytes());
        download.fileUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/full.bin";

        DownloadScheduler scheduler = new DownloadScheduler("startup");
        List<DynamicReleaseEntity> fetched = new ResourceFetcher(app).fetchItems(
                info(), Arrays.asList(fromCache, inline, binary, zip, download), scheduler, 0, 3, callback);

        // Results come back in input order, one per item.
        assertEquals(5, fetched.size());
        assertEquals(cached.getPath(), fetched.get(0).location);
        assertArrayEquals("inline".getBytes(), Files.readAllBytes(new File(fetched.get(1).location).toPath()));
        assertArrayEquals(newBinary, Files.readAllBytes(new File(fetched.get(2).location).toPath()));
        ZipFile merged = new ZipFile(fetched.get(3).location);
        assertEquals("b2", new String(readEntry(merged, "b.txt")));
        assertEquals("a", new String(readEntry(merged, "a.txt")));
        assertArrayEquals("downloaded".getBytes(), Files.readAllBytes(new File(fetched.get(4).location).toPath()));
        // Only the download fires callbacks, each with diff=false.
        assertEquals(Arrays.asList("onPreDownload full diff=false", "onDownloadProgressUpdate full diff=false",
                "onPostDownload full diff=false"), events);
        // A single request shows that the cached, inline and diff items never touch the network.
        assertEquals(1, requests);
        // Both diff items log a full Start, Download, Verify, Success run.
        assertEquals(2, behaviour("diff Start|Download|Verify|Success"));
    }

    @Test
    public void capsRetriesOfAFailingDownloadPerDay() throws Exception {
        DynamicResourceItem missing = item("missing", "missing.bin", "x".getBytes());
        missing.fileUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.bin";
        DownloadScheduler scheduler = new DownloadScheduler("startup");
        // Three fetches of a 404 URL each return an empty list. Only two requests reach the
        // server, so the shared scheduler turns the third attempt away.
        for (int i = 0; i < 3; i++) {
            assertTrue(new ResourceFetcher(app).fetchItems(info(), Arrays.asList(missing), scheduler, 0, 2, callback).isEmpty());
        }
        assertEquals(2, requests);
        assertEquals(2, behaviour("|Start|Fail_Download|"));
        assertEquals(1, behaviour("|Start|Download|Fail_Verify|"));
        assertTrue(events.contains("onDownloadFailed missing diff=false"));
    }

    /**
     * Version "2" matches every item's resVersion.
     */
    private static DynamicResourceInfo info() {
        DynamicResourceInfo info = new DynamicResourceInfo();
        info.bizType = DynamicResourceBizType.BUNDLE;
        info.version = "2";
        return info;
    }

    private static DynamicResourceItem item(String resId, String fileName, byte[] content) throws Exception {
        DynamicResourceItem item = new DynamicResourceItem();
        item.resId = resId;
        item.resVersion = "2";
        item.fileName = fileName;
        item.fileMD5 = md5(content);
        return item;
    }

    private static DynamicResourceItem diffItem(String resId, byte[] content, byte[] diff) throws Exception {
        DynamicResourceItem item = item(resId, resId + ".bundle", content);
        item.diffFileName = resId + ".diff";
        item.diffContent = Base64.encodeToString(diff, 0);
        item.diffMD5 = md5(diff);
        return item;
    }

    private static String md5(byte[] content) throws Exception {
        // %032x pads to 32 hex digits, since BigInteger drops leading zeros; signum 1 keeps the
        // digest positive.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
    }

    private static File write(File file, byte[] content) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    private static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        // The arguments alternate between entry name and entry text.
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            out.putNextEntry(new ZipEntry(namesAndTexts[i]));
            out.write(namesAndTexts[i + 1].getBytes());
        }
        out.close();
        return bytes.toByteArray();
    }

    private static byte[] readEntry(ZipFile zip, String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        zip.getInputStream(zip.getEntry(name)).transferTo(out);
        return out.toByteArray();
    }

    private static int behaviour(String part) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DynamicReleaseBehave")) {
            // Counts log messages that contain the given text anywhere.
            if (item.msg.contains(part)) count++;
        }
        return count;
    }
}
