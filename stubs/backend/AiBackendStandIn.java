// A stand-in for the app's AI backend (the placeholder `*.example` hosts): a small local HTTP server, not an AI.
// It speaks the app's protocol: a form POST with the fields pkg, version, modetype and data (the request JSON,
// AES-GCM encrypted as crypto.AesGcmCrypto does with app.network.ApiConfig.AES_KEY); it replies
// {"code":200,"data":{...}} encrypted the same way, each answer made from the request. Tasks (image generation,
// image analysis, file upload, file analysis) report "pending" at their first poll and their result after.
// Start: `main` (port: first argument or -Dbackend.port, 8787 by default), or `start(port)` in-process (tests; 0 = any
// free port).
package backend;

import app.network.ApiConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AiBackendStandIn {
    private final HttpServer server;
    private final AtomicInteger ids = new AtomicInteger();
    /** Running tasks by the id their poll sends; the image task also under its chat key (its poll sends that). */
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    /** Uploaded files and drawn images, served back under /files/<name>. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Names of the uploaded documents by their file id. */
    private final Map<String, String> fileNames = new ConcurrentHashMap<>();

    private static final class Task {
        int polls;
        final JSONObject result;
        Task(JSONObject result) { this.result = result; }
    }

    private AiBackendStandIn(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static AiBackendStandIn start(int port) throws IOException {
        return new AiBackendStandIn(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        AiBackendStandIn backend = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "8787")));
        System.out.println("AI backend stand-in at " + backend.baseUrl() + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if ("PUT".equals(exchange.getRequestMethod()) && path.startsWith("/upload/")) {
                files.put(path.substring("/upload/".length()), body);
                send(exchange, 200, "text/plain", new byte[0]);
            } else if ("GET".equals(exchange.getRequestMethod()) && files.containsKey(lastSegment(path))) {
                send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", files.get(lastSegment(path)));
            } else {
                Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
                JSONObject reply;
                try {
                    reply = answer(path, form, new JSONObject(decrypt(form.getOrDefault("data", ""))));
                } catch (Exception e) {
                    reply = new JSONObject().put("code", 400).put("msg", "bad request: " + e);
                }
                send(exchange, 200, "text/plain", encrypt(reply.toString()).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String path, Map<String, String> form, JSONObject req) throws Exception {
        JSONObject data = new JSONObject();
        if (path.endsWith("/chat/question")) {
            String question = req.optString("question");
            if (question.isEmpty() && !req.has("id")) return error(400, "no question");
            data.put("conversation_sign", req.optString("conversation_sign"));
            data.put("content", question.isEmpty()
                    ? "Answer to preset question " + req.optInt("id") + " of role " + req.optInt("role_id") + "."
                    : answerText(question));
        } else if (path.endsWith("/text2img/gen_image")) {
            String prompt = req.optString("content_text");
            String id = "img-" + ids.incrementAndGet();
            files.put(id + ".png", drawImage(prompt, req.optInt("aspect_ratio", 1), req.optInt("style_id")));
            JSONObject done = new JSONObject().put("conversation_id", req.optString("conversation_id")).put("id", id)
                    .put("status", "success").put("response_image_url", baseUrl() + "/files/" + id + ".png")
                    .put("response_text", "An image drawn for \"" + prompt + "\"");
            tasks.put(req.optString("conversation_id"), new Task(done));
            data.put("conversation_id", req.optString("conversation_id")).put("id", id).put("status", "pending");
        } else if (path.endsWith("/text2img/get_task_by_id") || path.endsWith("/images/analysis_pull")
                || path.endsWith("/file/upload_server_pull") || path.endsWith("/file/analysis_pull")) {
            Task task = tasks.get(req.optString("conversation_id"));
            if (task == null) return error(404, "no task " + req.optString("conversation_id"));
            if (task.polls++ == 0) {
                data.put("conversation_id", req.optString("conversation_id")).put("status", "pending")
                        .put("id", task.result.optString("id")).put("type", task.result.optString("type"));
            } else {
                data = task.result;
            }
        } else if (path.endsWith("/chat/images/analysis")) {
            String id = "ana-" + ids.incrementAndGet();
            List<String> images = names(req.optString("img_url"));
            String content = "Image analysis (type " + req.optString("type") + ") of " + images.size() + " image(s) "
                    + String.join(", ", images) + " for: " + answerText(req.optString("text"));
            tasks.put(id, new Task(new JSONObject().put("conversation_id", id).put("status", "success")
                    .put("content", content).put("type", req.optString("type"))));
            data.put("conversation_id", id).put("content", "").put("status", "pending").put("type", req.optString("type"));
        } else if (path.endsWith("/chat/file/upload_url")) {
            JSONArray names = req.optJSONArray("filenames");
            JSONArray urls = new JSONArray();
            for (int i = 0; names != null && i < names.length(); i++) {
                String name = lastSegment(names.getString(i));
                urls.put(new JSONObject().put("filename", names.getString(i)).put("s3URL", baseUrl() + "/files/" + name)
                        .put("s3URLWithSignature", baseUrl() + "/upload/" + name + "?signature=" + Integer.toHexString(name.hashCode())));
            }
            data.put("urls", urls);
        } else if (path.endsWith("/chat/file/upload_server")) {
            String id = "up-" + ids.incrementAndGet();
            String fileId = "file-" + ids.incrementAndGet();
            fileNames.put(fileId, lastSegment(req.optString("file_url")));
            tasks.put(id, new Task(new JSONObject().put("conversation_id", id).put("status", "success").put("result", fileId)));
            data.put("conversation_id", id);
        } else if (path.endsWith("/chat/file/analysis")) {
            String id = "doc-" + ids.incrementAndGet();
            List<String> documents = new ArrayList<>();
            for (String fileId : names(req.optString("file_id"))) documents.add(fileNames.getOrDefault(fileId, fileId));
            tasks.put(id, new Task(new JSONObject().put("conversation_id", id).put("status", "success")
                    .put("content", "From the documents " + String.join(", ", documents) + ": " + answerText(req.optString("text")))));
            data.put("conversation_id", id);
        } else if (path.endsWith("/subscription/pay")) {
            data.put("orderId", req.optString("orderId")).put("subscriptionId", req.optString("subscriptionId")).put("recorded", true);
        } else if (path.endsWith("/chatgpt")) {
            data.put("package", form.getOrDefault("pkg", "")).put("type", 0).put("update_ver", req.optInt("version_code"))
                    .put("url_market", "").put("info", "").put("title", "").put("update_interval", 5);
        } else {
            return error(404, "unknown path " + path);
        }
        return new JSONObject().put("code", 200).put("data", data);
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    /** A plain answer made from the question's words (no model behind it). */
    private static String answerText(String question) {
        String[] words = question.trim().split("\\s+");
        List<String> longest = new ArrayList<>();
        for (String w : words) if (w.replaceAll("\\W", "").length() > 3) longest.add(w.replaceAll("\\W", ""));
        return "You asked \"" + question.trim() + "\" (" + words.length + " words)"
                + (longest.isEmpty() ? "." : "; it is about " + String.join(", ", longest) + ".");
    }

    private static byte[] drawImage(String prompt, int aspectRatio, int style) throws IOException {
        int[][] sizes = {{256, 256}, {256, 256}, {256, 192}, {240, 160}, {256, 144}};
        int[] size = sizes[Math.max(0, Math.min(aspectRatio, 4))];
        BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((prompt.hashCode() + style * 40) % 360 / 360f, 0.5f, 0.8f)));
        g.fillRect(0, 0, size[0], size[1]);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
        g.drawString(prompt.length() > 30 ? prompt.substring(0, 30) : prompt, 8, size[1] / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static List<String> names(String joined) {
        List<String> list = new ArrayList<>();
        for (String s : joined.split("\\|")) if (!s.isEmpty()) list.add(lastSegment(s));
        return list;
    }

    private static String lastSegment(String s) {
        return s.substring(s.lastIndexOf('/') + 1);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static SecretKeySpec key() {
        return new SecretKeySpec(Base64.getDecoder().decode(ApiConfig.AES_KEY), "AES");
    }

    private static String encrypt(String plain) throws Exception {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.getEncoder().encodeToString(out);
    }

    private static String decrypt(String encrypted) throws Exception {
        byte[] bytes = Base64.getDecoder().decode(encrypted);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, bytes, 0, 12));
        return new String(cipher.doFinal(bytes, 12, bytes.length - 12), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
