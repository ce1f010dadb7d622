package com.vivo.jalsavel.testsupport;

import com.vivo.jalsavel.JalsaVelApp;

import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localserver.LocalServer;

/**
 * The app as a test run starts it (robolectric.properties names it): JalsaVelApp, with the app's
 * servers pointed at one local server (stubs/localserver, HTTPS on 127.0.0.1) before any app class
 * reads the host settings. The server starts once per JVM on a temp data folder, which is emptied
 * each time the application is created, i.e. at the start of every test; a test then puts the
 * server's data in with put().
 */
public class LocalServerApp extends JalsaVelApp {
    private static final String DATA_DIR = "jalsavel.test.data";

    public LocalServerApp() {
        Await.countBackgroundTasks();
        start();
        // As in a new process, nothing the last test's app started is still running.
        Await.backgroundIdle();
        FreshProcess.reset();
    }

    /** The start's own background work (config request, seeding, service lines) ends before the test acts. */
    @Override
    public void onCreate() {
        super.onCreate();
        Await.backgroundIdle();
    }

    public static synchronized void start() {
        try {
            if (System.getProperty(DATA_DIR) == null) {
                File dir = Files.createTempDirectory("localserver-data").toFile();
                LocalServer server = new LocalServer(dir, 0);
                System.setProperty("javax.net.ssl.trustStore", server.trustStore().getPath());
                System.setProperty("javax.net.ssl.trustStoreType", "JKS");
                System.setProperty("javax.net.ssl.trustStorePassword", LocalServer.TRUST_PASSWORD);
                System.setProperty("jalsavel.md.url", server.baseUrl());
                System.setProperty("jalsavel.server.host", server.baseUrl().substring(8, server.baseUrl().length() - 1));
                System.setProperty(DATA_DIR, dir.getPath());
            } else {
                delete(dataDir(), false);
            }
        } catch (Exception e) {
            throw new IllegalStateException("local server", e);
        }
        // Robolectric resets its system properties after each test.
        ShadowSystemProperties.override("persist.sys.attr.test.host", "https://" + System.getProperty("jalsavel.server.host"));
    }

    /** The server's data folder (layout: the header of stubs/localserver/LocalServer.java). */
    public static File dataDir() {
        return new File(System.getProperty(DATA_DIR));
    }

    /** Writes a file of the data folder, path relative to it, e.g. "numberdata/white/2.gz". */
    public static File put(String path, byte[] content) throws IOException {
        File f = new File(dataDir(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
        return f;
    }

    public static File put(String path, String text) throws IOException {
        return put(path, text.getBytes("UTF-8"));
    }

    /** Writes text gzipped, as the server keeps full number-data files (numberdata/<white|black>/<v>.gz). */
    public static File putGzip(String path, String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(text.getBytes("UTF-8"));
        }
        return put(path, out.toByteArray());
    }

    /** Writes a zip holding one entry, as the server keeps the focus-mode lexicon (focus_mode/<v>.zip). */
    public static File putZip(String path, String entry, String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(text.getBytes("UTF-8"));
        }
        return put(path, out.toByteArray());
    }

    private static void delete(File f, boolean self) {
        File[] children = f.listFiles();
        for (File c : children == null ? new File[0] : children) {
            delete(c, true);
        }
        if (self) {
            f.delete();
        }
    }
}
