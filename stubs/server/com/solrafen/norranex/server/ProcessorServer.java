// Stand-in for the Norranex processor server (the app's "processorUrl"): a small JDK HttpServer on
// 127.0.0.1 that keeps what it receives under a data folder and serves stored files back.
package com.solrafen.norranex.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST /processor with a "cmd" field (form-encoded; uploadFile multipart) answers
 * {"status":"ok",...} or {"status":"error","error":...}; GET /files/NAME serves stored files;
 * POST /serverRequest stores what a form's serverRequest action posts.
 * Data folder: files/, registrations/, outbox/, datasources/, serverRequests/, users.json.
 */
public class ProcessorServer {

    private static final Pattern IMAGE_MARKER = Pattern.compile("%%(.*?)%%");

    private final HttpServer server;
    private final File dataDir;
    private final Gson gson = new Gson();

    public ProcessorServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/processor", this::processor);
        server.createContext("/files/", this::file);
        server.createContext("/serverRequest", this::serverRequest);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File dataDir = new File(args.length > 1 ? args[1] : "processor-data");
        ProcessorServer server = new ProcessorServer(port, dataDir);
        server.start();
        System.out.println("Processor stand-in: " + server.getProcessorUrl() + ", data in " + dataDir.getAbsolutePath());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String getProcessorUrl() {
        return getBaseUrl() + "/processor";
    }

    private void processor(HttpExchange exchange) throws IOException {
        JsonObject answer;
        try {
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            readRequest(exchange, params, files);
            answer = command(params.getOrDefault("cmd", ""), params, files);
        } catch (Exception e) {
            answer = error(String.valueOf(e));
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject command(String cmd, Map<String, String> params, Map<String, byte[]> files) throws IOException {
        switch (cmd) {
            case "registerForNotification":
                write(new File(dataDir, "registrations/" + safe(params.get("deviceId")) + ".json"), gson.toJson(params));
                return ok();
            case "uploadFile":
                return upload(params, files.get("file"));
            case "submitPdfForm":
                return submitPdfForm(params);
            case "login":
            case "signUp":
                return user(cmd.equals("signUp"), values(params));
            case "sendEmail":
                write(new File(dataDir, "outbox/" + System.nanoTime() + ".eml"), "To: " + params.get("to")
                        + "\nSubject: " + params.get("subject") + "\nX-Report-Type: " + params.get("reportType")
                        + "\n\n" + params.get("values") + "\n");
                return ok();
            case "datasourceRow":
                File rows = new File(dataDir, "datasources/" + safe(params.get("dataSourceId")) + ".jsonl");
                rows.getParentFile().mkdirs();
                Files.write(rows.toPath(), (params.get("values") + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return ok();
            case "submitPayment":
            case "submitAddCard":
            case "submitEditCard":
                return error("Payment refused: this app is unpaid");
            default:
                return error("Unknown command: " + cmd);
        }
    }

    private JsonObject upload(Map<String, String> params, byte[] content) throws IOException {
        if (content == null) {
            return error("No file");
        }
        // A photo of a photo set is NAME_orig.EXT, and its thumbnail NAME_thumb.jpg is served too.
        boolean photo = "PHOTO_SET".equals(params.get("contentType"));
        String id = UUID.randomUUID().toString();
        String name = photo ? id + "_orig" + extension(params.get("file.name")) : id + "_" + safe(params.get("file.name"));
        File file = new File(dataDir, "files/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        if (photo) {
            Files.write(new File(dataDir, "files/" + id + "_thumb.jpg").toPath(), content);
        }
        JsonObject answer = ok();
        answer.addProperty("url", getBaseUrl() + "/files/" + name);
        return answer;
    }

    /** Writes each field's value in its box on its page (0-based; box in points, top-left origin). */
    private JsonObject submitPdfForm(Map<String, String> params) throws IOException {
        File template = storedFile(params.get("pdfUrl"));
        if (template == null) {
            return error("Unknown PDF: " + params.get("pdfUrl"));
        }
        String name = (params.get("fileName") != null ? safe(params.get("fileName"))
                : safe(params.get("formId")) + "_" + System.nanoTime()) + ".pdf";
        File filled = new File(dataDir, "files/" + name);
        try (PDDocument document = PDDocument.load(template)) {
            for (JsonElement element : JsonParser.parseString(params.get("fields")).getAsJsonArray()) {
                JsonObject field = element.getAsJsonObject();
                String value = field.has("value") && !field.get("value").isJsonNull() ? field.get("value").getAsString() : "";
                if (value.isEmpty()) {
                    continue;
                }
                PDPage page = document.getPage(field.get("page").getAsInt());
                float height = field.get("height").getAsFloat();
                float x = field.get("x").getAsFloat();
                float y = page.getMediaBox().getHeight() - field.get("y").getAsFloat() - height;
                float width = field.get("width").getAsFloat();
                String type = field.has("itemType") ? field.get("itemType").getAsString() : "TEXT";
                try (PDPageContentStream content = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
                    if (type.equals("SIGNATURE") || type.equals("IMAGE") || type.equals("MAP_IMAGE")) {
                        drawImage(document, content, value, x, y, width, height);
                    } else {
                        drawText(document, content, value, x, y, width, height);
                    }
                }
            }
            document.save(filled);
        }
        String url = getBaseUrl() + "/files/" + name;
        JsonObject report = new JsonObject();
        report.addProperty("title", name);
        report.addProperty("url", url);
        JsonArray reports = new JsonArray();
        reports.add(report);
        JsonObject answer = ok();
        answer.addProperty("url", url);
        answer.add("sharedReports", reports);
        return answer;
    }

    /** Text with %%url%% markers: the images are drawn side by side, the rest written after them. */
    private void drawText(PDDocument document, PDPageContentStream content, String value,
                          float x, float y, float width, float height) throws IOException {
        Matcher matcher = IMAGE_MARKER.matcher(value);
        while (matcher.find()) {
            x += drawImage(document, content, matcher.group(1), x, y, height, height);
        }
        String text = IMAGE_MARKER.matcher(value).replaceAll("").trim().replaceAll("[^\\x20-\\x7E\\xA0-\\xFF]", "?");
        if (text.isEmpty()) {
            return;
        }
        float size = Math.min(12, height * 0.7f);
        content.beginText();
        content.setFont(PDType1Font.HELVETICA, size);
        content.newLineAtOffset(x + 2, y + (height - size) / 2 + 1);
        content.showText(text);
        content.endText();
    }

    private float drawImage(PDDocument document, PDPageContentStream content, String url,
                            float x, float y, float width, float height) throws IOException {
        File file = storedFile(url);
        if (file == null) {
            return 0;
        }
        PDImageXObject image = PDImageXObject.createFromFileByContent(file, document);
        float scale = Math.min(width / image.getWidth(), height / image.getHeight());
        content.drawImage(image, x, y, image.getWidth() * scale, image.getHeight() * scale);
        return image.getWidth() * scale;
    }

    private JsonObject user(boolean signUp, Map<String, String> values) throws IOException {
        String login = values.get("email");
        String password = values.get("password");
        if (login == null || password == null) {
            return error("E-mail and password are needed");
        }
        File usersFile = new File(dataDir, "users.json");
        Map<String, Map<String, String>> users = usersFile.exists()
                ? gson.fromJson(new String(Files.readAllBytes(usersFile.toPath()), StandardCharsets.UTF_8),
                new TypeToken<LinkedHashMap<String, Map<String, String>>>() {
                }.getType())
                : new LinkedHashMap<>();
        Map<String, String> user = users.get(login);
        if (signUp) {
            if (user != null) {
                return error("This e-mail is already signed up");
            }
            user = new HashMap<>();
            user.put("id", String.valueOf(users.size() + 1));
            user.put("password", password);
            users.put(login, user);
            write(usersFile, gson.toJson(users));
        } else if (user == null || !password.equals(user.get("password"))) {
            return error("Wrong e-mail or password");
        }
        JsonObject userJson = new JsonObject();
        userJson.addProperty("id", Integer.parseInt(user.get("id")));
        JsonObject answer = ok();
        answer.add("user", userJson);
        return answer;
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(dataDir, "files/" + safe(exchange.getRequestURI().getPath().substring("/files/".length())));
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = file.getName().endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private void serverRequest(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        readRequest(exchange, params, new HashMap<>());
        write(new File(dataDir, "serverRequests/" + System.nanoTime() + ".json"), gson.toJson(params));
        send(exchange, 200, "application/json", ok().toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The stored file a URL of this server names, null for any other URL. */
    private File storedFile(String url) {
        String prefix = getBaseUrl() + "/files/";
        if (url == null || !url.startsWith(prefix)) {
            return null;
        }
        File file = new File(dataDir, "files/" + safe(url.substring(prefix.length())));
        return file.isFile() ? file : null;
    }

    private static void readRequest(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> files) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.startsWith("multipart/form-data")) {
            readMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), params, files);
            return;
        }
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text parts go to params; a file part to files, its file name to params as NAME.name. */
    private static void readMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            if (fileName.find()) {
                files.put(name.group(1), content);
                params.put(name.group(1) + ".name", fileName.group(1));
            } else {
                params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private Map<String, String> values(Map<String, String> params) {
        Map<String, String> values = gson.fromJson(params.getOrDefault("values", "{}"), new TypeToken<Map<String, String>>() {
        }.getType());
        return values != null ? values : new HashMap<>();
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String safe(String name) {
        return String.valueOf(name).replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static String extension(String name) {
        int dot = String.valueOf(name).lastIndexOf('.');
        return dot >= 0 ? name.substring(dot) : "";
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ok");
        return answer;
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "error");
        answer.addProperty("error", message);
        return answer;
    }
}
