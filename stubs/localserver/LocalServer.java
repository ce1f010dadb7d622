// Stand-in for the vendor's servers behind HostConfig (number marking, carrier, config, hang-up push, vendor
// download, focus-mode lexicon, whitelist/province "zip/api1.do") and the attribution server, as one small local
// HTTPS server on com.sun.net.httpserver. Every answer is worked out from a data folder; nothing is canned:
//   server.properties        tm, source, tmr, snr, anr (downloadv2/identifyv2 fields), dt (update interval, days)
//   config.json              the "data" object of v3/upgrade/config
//   names.txt                tel,name[,des]: identifyv2 answers tp 2 (named number); numbers without +86/0086
//   marks.txt                tel,fg lines appended by markv2; identifyv2 answers tp 3 with the most given fg and its count
//   corrections.txt          tel,ct,ot,tp,on lines appended by correctv2; uploads.txt: downloadv2's hfc/hft uploads
//   carrier/<version>.data   carrier/download lists the highest version; carrier/prefixes.txt: prefix,carrier(1..4)
//   numberdata/{white,black}/<version>.gz full files, <from>-<to>.patch patches (downloadv2; md5 = download, fmd = the
//                            gunzipped full file of that version)
//   hangpush.properties      numberVer, numberList ("n1_n2_re..."), enable, type, frequency, networkType
//   vendor_urls.txt          url mapped (v3/download); vendor_retry holds requestAfterSeconds when nothing maps
//   focus_mode/<version>.zip focus-mode/download
//   api1/<tag>/<version>.<ext>  zip/api1.do?tag=[{"tag":..,"ver":..}] (entry's ext: JSON {"version": <version>})
//   attribution/<x.y.z>.<ext>   /smartPhoneUpgrade/smartPhoneUpgrade/phoneUpgrade (type=update|download)
//   status.properties        <path>=<HTTP status>: that path answers the status with no body, as a failing server
// Any file of the folder is fetched as GET /files/<path>. It speaks HTTPS only, on 127.0.0.1, with a self-signed
// certificate for 127.0.0.1 made at start by the JDK's keytool; trustStore() is a JKS store (password
// TRUST_PASSWORD) holding that certificate, for javax.net.ssl.trustStore. Start: java localserver.LocalServer
// <dataDir> [port] (classpath: the build's classes and the android-all jar for org.json); it prints its base URL
// and the trust store's path.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LocalServer {
    public static final String TRUST_PASSWORD = "localserver";
    private final File data;
    private final File trustStore;
    private final HttpsServer server;

    public LocalServer(File data, int port) throws Exception {
        this.data = data;
        File tls = Files.createTempDirectory("localserver-tls").toFile();
        File keys = new File(tls, "server.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "localserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", TRUST_PASSWORD, "-keypass", TRUST_PASSWORD)
                .redirectErrorStream(true).start();
        readAll(keytool.getInputStream());
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(keys)) {
            keyStore.load(in, TRUST_PASSWORD.toCharArray());
        }
        KeyStore trusted = KeyStore.getInstance("JKS", "SUN");
        trusted.load(null, null);
        trusted.setCertificateEntry("localserver", keyStore.getCertificate("localserver"));
        trustStore = new File(tls, "trust.jks");
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, TRUST_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, TRUST_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        LocalServer s = new LocalServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(s.baseUrl());
        System.out.println("trust store: " + s.trustStore() + " (JKS, password " + TRUST_PASSWORD + ")");
    }

    /** "https://127.0.0.1:PORT/", the value for HostConfig's jalsavel.md.url. */
    public String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public File trustStore() {
        return trustStore;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body;
        int status = 200;
        try {
            Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
            p.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            String failing = props("status.properties").getProperty(path);
            if (failing != null) {
                status = Integer.parseInt(failing.trim());
                body = new byte[0];
            } else if (path.startsWith("files/")) {
                File f = new File(data, path.substring(6));
                if (!f.isFile()) {
                    throw new UnknownPathException(path);
                }
                body = Files.readAllBytes(f.toPath());
            } else {
                body = answer(path, p).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = e instanceof UnknownPathException ? 404 : 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String path, Map<String, String> p) throws Exception {
        Properties props = props("server.properties");
        switch (path) {
            case "identifyv2":
                return identify(p.get("tel"), props).toString();
            case "markv2":
                if (empty(p.get("tel"))) {
                    return new JSONObject().put("status", false).toString();
                }
                append("marks.txt", national(p.get("tel")) + "," + p.get("fg"));
                return new JSONObject().put("status", true).toString();
            case "correctv2":
                if (empty(p.get("tel"))) {
                    return new JSONObject().put("status", false).toString();
                }
                append("corrections.txt", p.get("tel") + "," + p.get("ct") + "," + p.get("ot") + "," + p.get("tp") + "," + p.get("on"));
                return new JSONObject().put("status", true).toString();
            case "downloadv2":
                return downloadNumbers(p, props).toString();
            case "carrier/download": {
                File f = latest(new File(data, "carrier"), ".data");
                JSONObject d = new JSONObject();
                if (f != null) {
                    String version = stem(f);
                    d.put("version", version);
                    // An up-to-date client gets the version with no file.
                    if (!version.equals(p.get("version"))) {
                        d.put("fileUrl", fileUrl(f)).put("fileHash", md5(f)).put("fileSize", f.length());
                    }
                }
                return code0(d).toString();
            }
            case "carrier/identify": {
                int carrier = carrierOf(p.get("tel"));
                return carrier > 0 ? code0(new JSONObject().put("carrier", carrier)).toString()
                        : new JSONObject().put("code", "1").put("msg", "unknown number").toString();
            }
            case "v3/upgrade/config":
                return code0(new JSONObject(text("config.json"))).toString();
            case "v3/hangPush/numberListUpdate": {
                Properties h = props("hangpush.properties");
                String list = h.getProperty("numberList", "");
                JSONObject config = new JSONObject().put("enable", num(h, "enable", 1)).put("type", num(h, "type", -1))
                        .put("frequency", num(h, "frequency", 1));
                return code0(new JSONObject().put("md5", md5(list.getBytes(StandardCharsets.UTF_8))).put("numberList", list)
                        .put("numberVer", num(h, "numberVer", -1)).put("config", config)).toString();
            }
            case "v3/hangPush/upgradeDetection": {
                Properties h = props("hangpush.properties");
                return code0(new JSONObject().put("latestVer", num(h, "numberVer", -1))
                        .put("networkType", num(h, "networkType", 0))).toString();
            }
            case "v3/download":
                return vendorUrls(p.get("tencentUrls")).toString();
            case "focus-mode/download": {
                File f = latest(new File(data, "focus_mode"), ".zip");
                if (f == null) {
                    return new JSONObject().put("code", 1).toString();
                }
                return new JSONObject().put("code", 0).put("data", new JSONObject().put("version", Long.parseLong(stem(f)))
                        .put("fileMd5", md5(f)).put("url", fileUrl(f))).toString();
            }
            case "zip/api1.do":
                return api1(p.get("tag")).toString();
            case "smartPhoneUpgrade/smartPhoneUpgrade/phoneUpgrade":
                return attribution(p);
            default:
                throw new UnknownPathException(path);
        }
    }

    private JSONObject identify(String tel, Properties props) throws Exception {
        JSONObject result = new JSONObject().put("tm", props.getProperty("tm", "")).put("source", props.getProperty("source", ""));
        for (String line : lines("names.txt")) {
            String[] f = line.split(",", 3);
            if (f.length > 1 && f[0].equals(national(tel))) {
                JSONObject entry = new JSONObject().put("num", tel).put("des", f.length > 2 ? f[2] : "");
                result.put("tp", 2).put("ct", new JSONObject().put("mn", f[1]).put("tels", new JSONArray().put(entry)));
                return new JSONObject().put("status", true).put("result", result);
            }
        }
        Map<String, Integer> counts = new HashMap<>();
        String best = null;
        for (String line : lines("marks.txt")) {
            String[] f = line.split(",", 2);
            if (f.length == 2 && f[0].equals(national(tel))) {
                counts.merge(f[1], 1, Integer::sum);
                if (best == null || counts.get(f[1]) > counts.get(best)) {
                    best = f[1];
                }
            }
        }
        if (best == null) {
            result.put("tp", 1);
        } else {
            result.put("tp", 3).put("ct", new JSONObject().put("tp", best).put("num", String.valueOf(counts.get(best))));
        }
        return new JSONObject().put("status", true).put("result", result);
    }

    private JSONObject downloadNumbers(Map<String, String> p, Properties props) throws Exception {
        if (!empty(p.get("hfc")) && !"[]".equals(p.get("hfc")) || !empty(p.get("hft")) && !"[]".equals(p.get("hft"))) {
            append("uploads.txt", p.get("hfc") + "\t" + p.get("hft"));
        }
        JSONArray pis = new JSONArray();
        addNumberFile(pis, "white", p.get("wv"), 1, 3, props);
        addNumberFile(pis, "black", p.get("bv"), 2, 4, props);
        JSONObject result = new JSONObject().put("dt", num(props, "dt", 1)).put("pis", pis).put("tmr", props.getProperty("tmr", ""))
                .put("snr", props.getProperty("snr", "")).put("anr", props.getProperty("anr", "")).put("tm", props.getProperty("tm", ""));
        return new JSONObject().put("status", true).put("result", result);
    }

    /** A patch from the client's version when there is one, else the full file; nothing when up to date. */
    private void addNumberFile(JSONArray pis, String kind, String clientVersion, int fullType, int diffType, Properties props) throws Exception {
        File dir = new File(data, "numberdata/" + kind);
        File full = latest(dir, ".gz");
        if (full == null || stem(full).equals(clientVersion)) {
            return;
        }
        File patch = new File(dir, clientVersion + "-" + stem(full) + ".patch");
        File f = patch.isFile() ? patch : full;
        byte[] finished;
        try (InputStream in = new GZIPInputStream(new FileInputStream(full))) {
            finished = readAll(in);
        }
        pis.put(new JSONObject().put("tp", f == patch ? diffType : fullType).put("lk", fileUrl(f)).put("sn", props.getProperty("tm", ""))
                .put("md5", md5(f)).put("fmd", md5(finished)));
    }

    private int carrierOf(String tel) throws IOException {
        if (tel == null) {
            return -1;
        }
        tel = national(tel);
        String bestPrefix = "";
        int carrier = -1;
        for (String line : lines("carrier/prefixes.txt")) {
            String[] f = line.split(",");
            if (f.length == 2 && tel.startsWith(f[0]) && f[0].length() > bestPrefix.length()) {
                bestPrefix = f[0];
                carrier = Integer.parseInt(f[1].trim());
            }
        }
        return carrier;
    }

    /** Numbers are kept and compared without the +86/0086 country prefix. */
    private static String national(String tel) {
        return tel == null ? "" : tel.startsWith("+86") ? tel.substring(3) : tel.startsWith("0086") ? tel.substring(4) : tel;
    }

    private JSONObject vendorUrls(String requested) throws Exception {
        JSONObject mapped = new JSONObject();
        List<String> wanted = new ArrayList<>();
        for (String u : (requested == null ? "" : requested).split(",")) {
            wanted.add(u);
        }
        for (String line : lines("vendor_urls.txt")) {
            String[] f = line.split(" ");
            if (f.length == 2 && wanted.contains(f[0])) {
                mapped.put(f[0], f[1]);
            }
        }
        JSONObject d = new JSONObject().put("downloadUrl", mapped);
        if (mapped.length() == 0) {
            d.put("requestAfterSeconds", Integer.parseInt(text("vendor_retry").trim().isEmpty() ? "-1" : text("vendor_retry").trim()));
        }
        return code0(d);
    }

    private JSONObject api1(String tagParam) throws Exception {
        JSONObject asked = new JSONArray(tagParam.trim()).getJSONObject(0);
        String tag = asked.getString("tag");
        File dir = new File(data, "api1/" + tag);
        File f = latest(dir, "");
        JSONArray list = new JSONArray();
        if (f != null && !stem(f).equals(asked.optString("ver"))) {
            String name = f.getName();
            list.put(new JSONObject().put("tag", tag).put("url", name).put("md5", md5(f)).put("len", String.valueOf(f.length()))
                    .put("ext", new JSONObject().put("version", stem(f)).toString()).put("ver", stem(f)));
        }
        return new JSONObject().put("retcode", 0).put("redirect", baseUrl() + "files/api1/" + tag + "/").put("data", list);
    }

    /** type=update: "1" when oldver is current, else "version@size@md5"; type=download: the file's URL. */
    private String attribution(Map<String, String> p) throws Exception {
        File best = null;
        File[] files = new File(data, "attribution").listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (best == null || compareDotted(dotted(f), dotted(best)) > 0) {
                best = f;
            }
        }
        if ("download".equals(p.get("type"))) {
            return best == null ? "0" : fileUrl(best);
        }
        if (best == null || compareDotted(dotted(best), p.get("oldver")) <= 0) {
            return "1";
        }
        return dotted(best) + "@" + best.length() + "@" + md5(best);
    }

    private static int compareDotted(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long v = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (u != v) {
                return u < v ? -1 : 1;
            }
        }
        return 0;
    }

    /** The file with the highest numeric name (before the first '.') ending in suffix. */
    private static File latest(File dir, String suffix) {
        File best = null;
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().endsWith(suffix) && stem(f).matches("\\d+") && (best == null || Long.parseLong(stem(f)) > Long.parseLong(stem(best)))) {
                best = f;
            }
        }
        return best;
    }

    /** The name without its extension, e.g. "1.2.3" for "1.2.3.dat". */
    private static String dotted(File f) {
        return f.getName().substring(0, f.getName().lastIndexOf('.') < 0 ? f.getName().length() : f.getName().lastIndexOf('.'));
    }

    private static String stem(File f) {
        String name = f.getName();
        int dot = name.indexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    private String fileUrl(File f) {
        return baseUrl() + "files/" + data.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    private static JSONObject code0(JSONObject d) throws Exception {
        return new JSONObject().put("code", "0").put("msg", "ok").put("data", d);
    }

    private static int num(Properties p, String key, int def) {
        return Integer.parseInt(p.getProperty(key, String.valueOf(def)).trim());
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private Properties props(String name) throws IOException {
        Properties p = new Properties();
        File f = new File(data, name);
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            }
        }
        return p;
    }

    private String text(String name) throws IOException {
        File f = new File(data, name);
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    private synchronized List<String> lines(String name) throws IOException {
        File f = new File(data, name);
        return f.isFile() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
    }

    private synchronized void append(String name, String line) throws IOException {
        try (FileWriter w = new FileWriter(new File(data, name), StandardCharsets.UTF_8, true)) {
            w.write(line + "\n");
        }
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static class UnknownPathException extends IOException {
        UnknownPathException(String path) {
            super("no path " + path);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(File f) throws Exception {
        return md5(Files.readAllBytes(f.toPath()));
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
