// Stand-in for the conference API server (not the real one): the in-memory store, seeded from stubs/server/seed.json.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * All rows are plain maps read from the seed file; dates are stored as offsets from today (or minutes ago)
 * and turned into real dates in each event's time zone when answers are built.
 */
final class Store {

    static final ObjectMapper JSON = new ObjectMapper();
    static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern FILE_NAME = Pattern.compile("[\\w.-]+\\.(png|jpe?g|gif|pdf|mp4|docx?|pptx?|xlsx?|csv)",
            Pattern.CASE_INSENSITIVE);

    final List<Map<String, Object>> members, events, groups, agendas, organizers, posts, comments, tags,
            notifications, eventPhotos, eventVideos, pdfs, infoTypes, meetingPhotos, meetingVideos, meetingDocs,
            infos, pollings, surveyItems, questions, faqs, expos, forms, features;
    final Map<String, Object> appsVersion, systemMessage, guestWifi;
    int sessionExpiryHour;
    boolean noMenuLabel;

    final Map<String, String> sessions = new HashMap<>();
    final Map<String, Set<String>> likes = new HashMap<>();
    final Set<String> follows = new HashSet<>();
    final Map<String, Map<String, String>> votes = new HashMap<>();
    final Map<String, Map<String, Object>> surveys = new HashMap<>();
    final Map<String, Map<String, Object>> regs = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Set<String> known = new HashSet<>();
    String base = "";

    private final AtomicInteger seq = new AtomicInteger(1000);
    private final SecureRandom random = new SecureRandom();

    @SuppressWarnings("unchecked")
    Store(File seedFile) throws IOException {
        Map<String, Object> seed = JSON.readValue(seedFile, Map.class);
        long now = System.currentTimeMillis();
        prepare(seed, now);
        members = rows(seed, "members");
        events = rows(seed, "events");
        groups = rows(seed, "groups");
        agendas = rows(seed, "agendas");
        organizers = rows(seed, "organizers");
        posts = rows(seed, "posts");
        comments = rows(seed, "comments");
        tags = rows(seed, "tags");
        notifications = rows(seed, "notifications");
        eventPhotos = rows(seed, "event_photos");
        eventVideos = rows(seed, "event_videos");
        pdfs = rows(seed, "pdfs");
        infoTypes = rows(seed, "info_types");
        meetingPhotos = rows(seed, "meeting_photos");
        meetingVideos = rows(seed, "meeting_videos");
        meetingDocs = rows(seed, "meeting_docs");
        infos = rows(seed, "pre_event_info");
        pollings = rows(seed, "pollings");
        surveyItems = rows(seed, "survey_items");
        questions = rows(seed, "questions");
        faqs = rows(seed, "faqs");
        expos = rows(seed, "expos");
        forms = rows(seed, "registration_forms");
        features = rows(seed, "features");
        appsVersion = m(seed, "apps_version");
        systemMessage = m(seed, "system_message");
        guestWifi = m(seed, "guest_wifi");
        sessionExpiryHour = n(seed, "session_expiry_hour");
        for (Map<String, Object> p : posts) likes.put(s(p, "id"), new LinkedHashSet<>(strings(p.remove("likes"))));
        for (Map<String, Object> mb : members)
            for (String other : strings(mb.remove("following"))) follows.add(s(mb, "id") + ">" + other);
        for (Map<String, Object> p : pollings) {
            Map<String, String> v = new LinkedHashMap<>();
            Object seeded = p.remove("votes");
            if (seeded instanceof Map) ((Map<String, Object>) seeded).forEach((k, x) -> v.put(k, String.valueOf(x)));
            votes.put(s(p, "id"), v);
        }
        for (Map<String, Object> r : rows(seed, "registrations")) {
            Map<String, Object> reg = obj("answers", new LinkedHashMap<>(m(r, "answers")), "register",
                    b(r, "register"), "cancel", b(r, "cancel"));
            regs.put(s(r, "event_id") + ":" + s(r, "member_id"), reg);
        }
    }

    /** Turns minutes_ago/days_ago into a time stamp "at" and x_in_minutes into x_at; records the file names the seed has. */
    @SuppressWarnings("unchecked")
    private void prepare(Object node, long now) {
        if (node instanceof Map) {
            Map<String, Object> row = (Map<String, Object>) node;
            if (row.containsKey("minutes_ago") || row.containsKey("days_ago"))
                row.put("at", now - n(row, "minutes_ago") * 60_000L - n(row, "days_ago") * 86_400_000L);
            for (String k : new ArrayList<>(row.keySet()))
                if (k.endsWith("_in_minutes")) row.put(k.replace("_in_minutes", "_at"), now + n(row, k) * 60_000L);
            for (Object v : row.values()) prepare(v, now);
        } else if (node instanceof List) {
            for (Object v : (List<Object>) node) prepare(v, now);
        } else if (node instanceof String && FILE_NAME.matcher((String) node).matches()) {
            known.add((String) node);
        }
    }

    // ---- generic access -------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> rows(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v instanceof List ? (List<Map<String, Object>>) v : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> m(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
    }

    static String s(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    static int n(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v instanceof Number ? ((Number) v).intValue() : number(v == null ? "" : String.valueOf(v));
    }

    static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean b(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v instanceof Boolean ? (Boolean) v : "true".equals(String.valueOf(v)) || "1".equals(String.valueOf(v));
    }

    static List<String> strings(Object v) {
        List<String> out = new ArrayList<>();
        if (v instanceof Collection) for (Object x : (Collection<?>) v) out.add(String.valueOf(x));
        return out;
    }

    /** A JSON object sent inside a parameter; a readable error when it is not one. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> parse(String json) {
        try {
            return JSON.readValue(json, Map.class);
        } catch (IOException | RuntimeException e) {
            throw new StubServer.ApiError(0, "The request data could not be read.");
        }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> find(List<Map<String, Object>> rows, String id) {
        for (Map<String, Object> r : rows) if (s(r, "id").equals(id)) return r;
        return null;
    }

    static List<Map<String, Object>> of(List<Map<String, Object>> rows, String key, String value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows) if (s(r, key).equals(value)) out.add(r);
        return out;
    }

    static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, s(row, k));
        return out;
    }

    static Comparator<Map<String, Object>> byName() {
        return Comparator.comparing(r -> s(r, "name").toLowerCase());
    }

    static Comparator<Map<String, Object>> newestFirst() {
        return Comparator.comparingLong((Map<String, Object> r) -> at(r)).thenComparingInt(r -> n(r, "id")).reversed();
    }

    static long at(Map<String, Object> r) {
        return ms(r, "at");
    }

    static long ms(Map<String, Object> r, String k) {
        Object v = r.get(k);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    String newId() {
        return Integer.toString(seq.incrementAndGet());
    }

    String newSession(String memberId) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder key = new StringBuilder();
        for (byte x : b) key.append(String.format("%02x", x));
        sessions.put(key.toString(), memberId);
        return key.toString();
    }

    /** Absolute URL on this server for images the app loads directly; "" stays "". */
    String url(String name) {
        return name.isEmpty() || name.startsWith("http") ? name : base + "/files/" + name;
    }

    // ---- time -----------------------------------------------------------------------------------

    static ZoneId zone(Map<String, Object> event) {
        try {
            return ZoneId.of(s(event, "timezone"));
        } catch (RuntimeException e) {
            return ZoneId.of("UTC");
        }
    }

    static LocalDate today(Map<String, Object> event) {
        return LocalDate.now(zone(event));
    }

    static LocalDate start(Map<String, Object> event) {
        return today(event).plusDays(n(event, "start_offset_days"));
    }

    static LocalDate end(Map<String, Object> event) {
        return today(event).plusDays(n(event, "end_offset_days"));
    }

    static String time(long millis, Map<String, Object> event) {
        return FULL.format(Instant.ofEpochMilli(millis).atZone(zone(event)));
    }

    static LocalDateTime agendaTime(Map<String, Object> agenda, Map<String, Object> event, String key) {
        return start(event).plusDays(n(agenda, "day")).atTime(LocalTime.parse(s(agenda, key)));
    }

    static boolean passed(Map<String, Object> agenda, Map<String, Object> event) {
        return agendaTime(agenda, event, "end").atZone(zone(event)).toInstant().isBefore(Instant.now());
    }

    Map<String, Object> event(String id) {
        return find(events, id);
    }

    // ---- members --------------------------------------------------------------------------------

    static boolean admitted(Map<String, Object> member, String eventId) {
        return !member.containsKey("events") || strings(member.get("events")).contains(eventId);
    }

    int postsOf(String memberId, String eventId) {
        int c = 0;
        for (Map<String, Object> p : posts)
            if (s(p, "member_id").equals(memberId) && !b(p, "deleted") && !b(p, "special")
                    && (eventId == null || s(p, "event_id").equals(eventId))) c++;
        return c;
    }

    /** The MemberInfo shape as the viewer sees it; every string is non-null. */
    Map<String, Object> memberView(Map<String, Object> mb, String viewerId, String eventId) {
        String id = s(mb, "id");
        Map<String, Object> v = pick(mb, "id", "name", "job_title", "company_name", "office", "email", "mobile",
                "wechat", "qq_number", "messages", "signature", "staff_id", "belrovik_member_id", "ot_link_android",
                "ot_link_android2");
        if (s(mb, "staff_id").isEmpty()) v.put("staff_id", "0");
        v.put("member_id", "");
        v.put("profile_image", url(s(mb, "profile_image")));
        v.put("image", url(s(mb, "profile_image")));
        v.put("profile_image_source", url(s(mb, "profile_image")));
        v.put("push_status", b(mb, "push_status"));
        v.put("is_belrovik_member", b(mb, "is_belrovik_member"));
        v.put("is_follow", follows.contains(viewerId + ">" + id));
        int followers = 0, following = 0;
        for (String f : follows) {
            if (f.endsWith(">" + id)) followers++;
            if (f.startsWith(id + ">")) following++;
        }
        v.put("follower_num", followers);
        v.put("following_num", following);
        v.put("posts_num", postsOf(id, eventId));
        v.put("notification_num", 0);
        List<Map<String, Object>> group = new ArrayList<>();
        for (String g : strings(mb.get("groups"))) {
            Map<String, Object> row = find(groups, g);
            if (row != null && (eventId == null || s(row, "event_id").equals(eventId))) group.add(pick(row, "name", "message"));
        }
        v.put("group", group);
        v.put("belrovik_contact", obj("contactList", rows(mb, "contacts"), "mobileList", strings(mb.get("mobile_list"))));
        return v;
    }

    Set<String> likers(String postId) {
        return likes.getOrDefault(postId, Collections.emptySet());
    }

    Map<String, Object> likeMember(String memberId) {
        Map<String, Object> mb = find(members, memberId);
        Map<String, Object> v = pick(mb, "id", "name", "staff_id");
        if (s(mb, "staff_id").isEmpty()) v.put("staff_id", "0");
        return v;
    }

    /** Adds a notification for the recipient, unless the actor notifies themselves. */
    void notify(String eventId, String to, String from, String type, String relationId, String message) {
        if (to.equals(from) || find(members, to) == null) return;
        notifications.add(obj("id", newId(), "event_id", eventId, "to", to, "from", from, "type", type, "relation_id",
                relationId, "message", message, "at", System.currentTimeMillis(), "read_by", new ArrayList<String>()));
    }

    // ---- files ----------------------------------------------------------------------------------

    /** Keeps an upload under a new unique name that keeps its extension. */
    String keep(StubServer.Upload u, String fallbackExt) {
        String clean = u.filename.replaceAll(".*[/\\\\]", "").replaceAll("[^\\w.-]", "_");
        if (!clean.contains(".")) clean = clean + "." + fallbackExt;
        String name = "u" + newId() + "_" + clean;
        files.put(name, u.bytes);
        known.add(name);
        return name;
    }

    /** Bytes of an uploaded file, or of a file the seed (or a post) names, made on first use; null if unknown. */
    byte[] file(String name) {
        byte[] data = files.get(name);
        if (data != null || !known.contains(name)) return data;
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        try {
            switch (ext) {
                case "png": case "gif": case "jpg": case "jpeg": data = image(name, ext); break;
                case "pdf": data = pdf(name); break;
                case "mp4": data = mp4(); break;
                default: data = ("Stand-in document " + name + "\n").getBytes(StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        }
        files.put(name, data);
        return data;
    }

    private static byte[] image(String name, String ext) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int hash = name.hashCode();
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((hash & 0xff) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, 160, 120);
        g.setColor(Color.getHSBColor(((hash >> 8) & 0xff) / 255f, 0.35f, 0.98f));
        g.fillOval(40, 20, 80, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, ext.startsWith("jp") ? "jpg" : "png", out);
        return out.toByteArray();
    }

    /** A one-page PDF with the file name on it; the cross-reference offsets are computed. */
    private static byte[] pdf(String name) {
        String text = name.replaceAll("[()\\\\]", "");
        String stream = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objs = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) sb.append(String.format("%010d 00000 n \n", o));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
                .append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Placeholder video bytes: an MP4 "ftyp" box only. */
    private static byte[] mp4() {
        return new byte[] {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'};
    }
}
