// Part of the stand-in for the PDF viewer library (com.github.barteksc.pdfviewer), which no
// registry here serves. Not a library class: a small pure-Java reader that finds a PDF's page
// count from its bytes (trailer /Root -> catalog /Pages -> /Count, including objects kept in
// Flate-compressed object streams), so the count never depends on native code.
package com.github.barteksc.pdfviewer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/** Reads the page count of a PDF document. */
public final class PdfPageCounter {

    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final Pattern OBJ = Pattern.compile("(?<![0-9])(\\d+)\\s+(\\d+)\\s+obj\\b");
    private static final Pattern ROOT = Pattern.compile("/Root\\s*(\\d+)\\s+(\\d+)\\s+R\\b");

    private PdfPageCounter() {
    }

    /**
     * @return the number of pages, at least 1
     * @throws IOException when the bytes are not a PDF or no page count can be found
     */
    public static int countPages(byte[] pdf) throws IOException {
        if (pdf == null || pdf.length < 8) throw new IOException("empty or too short to be a PDF");
        String text = new String(pdf, LATIN1);
        int header = text.indexOf("%PDF-");
        if (header < 0 || header > 1024) throw new IOException("not a PDF (no %PDF- header)");

        Doc doc = new Doc(text);
        doc.indexPlainObjects();
        doc.indexObjectStreams();

        Integer n = doc.countFromRoot();
        if (n != null && n > 0) return n;
        n = doc.countFromPageTrees();
        if (n != null && n > 0) return n;
        n = doc.countPageLeaves();
        if (n != null && n > 0) return n;
        throw new IOException("no pages found in PDF");
    }

    // ------------------------------------------------------------------------------------------

    /** Reference "num gen R". */
    static final class Ref {
        final int num;

        Ref(int num) {
            this.num = num;
        }
    }

    /** A name such as /Pages (kept without the slash). */
    static final class Name {
        final String value;

        Name(String value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Name && ((Name) o).value.equals(value);
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }
    }

    /** A bare keyword (true, false, null, stream, ...). */
    static final class Keyword {
        final String value;

        Keyword(String value) {
            this.value = value;
        }
    }

    /** Where an object's text starts. */
    static final class Loc {
        final String text;
        final int pos;

        Loc(String text, int pos) {
            this.text = text;
            this.pos = pos;
        }
    }

    static final class Doc {
        final String text;
        final Map<Integer, Loc> objects = new HashMap<>();

        Doc(String text) {
            this.text = text;
        }

        void indexPlainObjects() {
            Matcher m = OBJ.matcher(text);
            while (m.find()) {
                try {
                    // later definitions (incremental updates) replace earlier ones
                    objects.put(Integer.parseInt(m.group(1)), new Loc(text, m.end()));
                } catch (NumberFormatException ignored) {
                    // absurdly large number; skip
                }
            }
        }

        void indexObjectStreams() {
            List<Map.Entry<Integer, Loc>> plain = new ArrayList<>(objects.entrySet());
            for (Map.Entry<Integer, Loc> e : plain) {
                Loc loc = e.getValue();
                try {
                    Parser p = new Parser(loc.text, loc.pos);
                    Object o = p.parse();
                    if (!(o instanceof Map)) continue;
                    Map<?, ?> dict = (Map<?, ?>) o;
                    if (!isName(dict.get("Type"), "ObjStm")) continue;
                    String data = streamData(loc.text, p.pos, dict);
                    if (data == null) continue;
                    int n = intValue(resolve(dict.get("N")), -1);
                    int first = intValue(resolve(dict.get("First")), -1);
                    if (n <= 0 || first < 0 || first > data.length()) continue;
                    Parser hp = new Parser(data, 0);
                    for (int i = 0; i < n; i++) {
                        Object num = hp.parseSimpleNumber();
                        Object off = hp.parseSimpleNumber();
                        if (!(num instanceof Number) || !(off instanceof Number)) break;
                        int objNum = ((Number) num).intValue();
                        int at = first + ((Number) off).intValue();
                        if (at < 0 || at > data.length()) continue;
                        if (!objects.containsKey(objNum)) objects.put(objNum, new Loc(data, at));
                    }
                } catch (RuntimeException ignored) {
                    // damaged stream; the fallbacks may still find the count
                }
            }
        }

        /** The raw or Flate-decoded data of the stream whose dictionary ends at dictEnd. */
        String streamData(String src, int dictEnd, Map<?, ?> dict) {
            int i = skipWhite(src, dictEnd);
            if (!src.startsWith("stream", i)) return null;
            i += 6;
            if (i < src.length() && src.charAt(i) == '\r') i++;
            if (i < src.length() && src.charAt(i) == '\n') i++;
            int len = intValue(resolve(dict.get("Length")), -1);
            int end;
            if (len >= 0 && i + len <= src.length()) {
                end = i + len;
            } else {
                end = src.indexOf("endstream", i);
                if (end < 0) return null;
            }
            String raw = src.substring(i, end);
            Object filter = resolve(dict.get("Filter"));
            if (filter instanceof List) {
                List<?> l = (List<?>) filter;
                if (l.isEmpty()) filter = null;
                else if (l.size() == 1) filter = l.get(0);
                else return null;
            }
            if (filter == null) return raw;
            if (isName(filter, "FlateDecode") || isName(filter, "Fl")) return inflate(raw);
            return null;
        }

        Object resolve(Object o) {
            int guard = 0;
            while (o instanceof Ref && guard++ < 32) {
                Loc loc = objects.get(((Ref) o).num);
                if (loc == null) return null;
                try {
                    o = new Parser(loc.text, loc.pos).parse();
                } catch (RuntimeException e) {
                    return null;
                }
            }
            return o;
        }

        Integer countFromRoot() {
            Matcher m = ROOT.matcher(text);
            Integer rootNum = null;
            while (m.find()) {
                try {
                    rootNum = Integer.parseInt(m.group(1));
                } catch (NumberFormatException ignored) {
                    // skip
                }
            }
            if (rootNum == null) return null;
            Object catalog = resolve(new Ref(rootNum));
            if (!(catalog instanceof Map)) return null;
            Object pages = resolve(((Map<?, ?>) catalog).get("Pages"));
            if (!(pages instanceof Map)) return null;
            int n = intValue(resolve(((Map<?, ?>) pages).get("Count")), -1);
            return n > 0 ? n : null;
        }

        /** Largest /Count among page-tree roots (Pages nodes without /Parent). */
        Integer countFromPageTrees() {
            int best = -1;
            for (Loc loc : objects.values()) {
                Object o = parseQuietly(loc);
                if (!(o instanceof Map)) continue;
                Map<?, ?> d = (Map<?, ?>) o;
                if (!isName(d.get("Type"), "Pages") || d.containsKey("Parent")) continue;
                best = Math.max(best, intValue(resolve(d.get("Count")), -1));
            }
            return best > 0 ? best : null;
        }

        /** Number of /Type /Page leaf objects. */
        Integer countPageLeaves() {
            int n = 0;
            for (Loc loc : objects.values()) {
                Object o = parseQuietly(loc);
                if (o instanceof Map && isName(((Map<?, ?>) o).get("Type"), "Page")) n++;
            }
            return n > 0 ? n : null;
        }

        private static Object parseQuietly(Loc loc) {
            try {
                return new Parser(loc.text, loc.pos).parse();
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    static boolean isName(Object o, String value) {
        return o instanceof Name && ((Name) o).value.equals(value);
    }

    static int intValue(Object o, int dflt) {
        return o instanceof Number ? ((Number) o).intValue() : dflt;
    }

    static String inflate(String raw) {
        Inflater inf = new Inflater();
        try {
            inf.setInput(raw.getBytes(LATIN1));
            ByteArrayOutputStream out = new ByteArrayOutputStream(raw.length() * 3 + 64);
            byte[] buf = new byte[8192];
            while (!inf.finished()) {
                int k = inf.inflate(buf);
                if (k == 0 && (inf.needsInput() || inf.needsDictionary())) break;
                out.write(buf, 0, k);
            }
            return new String(out.toByteArray(), LATIN1);
        } catch (DataFormatException e) {
            return null;
        } finally {
            inf.end();
        }
    }

    static boolean isWhite(char c) {
        return c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '\f' || c == 0;
    }

    static boolean isDelim(char c) {
        return c == '(' || c == ')' || c == '<' || c == '>' || c == '[' || c == ']'
                || c == '{' || c == '}' || c == '/' || c == '%';
    }

    static int skipWhite(String s, int i) {
        while (i < s.length()) {
            char c = s.charAt(i);
            if (isWhite(c)) {
                i++;
            } else if (c == '%') {
                while (i < s.length() && s.charAt(i) != '\n' && s.charAt(i) != '\r') i++;
            } else {
                break;
            }
        }
        return i;
    }

    /** A small PDF object parser: dictionaries, arrays, names, numbers, references, strings. */
    static final class Parser {
        final String s;
        int pos;
        int depth;

        Parser(String s, int pos) {
            this.s = s;
            this.pos = pos;
        }

        Object parse() {
            if (++depth > 64) throw new IllegalStateException("nesting too deep");
            try {
                return parseInner();
            } finally {
                depth--;
            }
        }

        private Object parseInner() {
            pos = skipWhite(s, pos);
            if (pos >= s.length()) throw new IllegalStateException("end of data");
            char c = s.charAt(pos);
            if (c == '<' && pos + 1 < s.length() && s.charAt(pos + 1) == '<') {
                pos += 2;
                Map<String, Object> dict = new LinkedHashMap<>();
                while (true) {
                    pos = skipWhite(s, pos);
                    if (pos >= s.length()) throw new IllegalStateException("unterminated dictionary");
                    if (s.startsWith(">>", pos)) {
                        pos += 2;
                        return dict;
                    }
                    Object key = parse();
                    if (!(key instanceof Name)) throw new IllegalStateException("dictionary key is not a name");
                    pos = skipWhite(s, pos);
                    if (s.startsWith(">>", pos)) {
                        pos += 2;
                        return dict;
                    }
                    dict.put(((Name) key).value, parse());
                }
            }
            if (c == '[') {
                pos++;
                List<Object> list = new ArrayList<>();
                while (true) {
                    pos = skipWhite(s, pos);
                    if (pos >= s.length()) throw new IllegalStateException("unterminated array");
                    if (s.charAt(pos) == ']') {
                        pos++;
                        return list;
                    }
                    list.add(parse());
                }
            }
            if (c == '(') return literalString();
            if (c == '<') {
                int end = s.indexOf('>', pos);
                if (end < 0) throw new IllegalStateException("unterminated hex string");
                String hex = s.substring(pos + 1, end);
                pos = end + 1;
                return hex;
            }
            if (c == '/') {
                pos++;
                StringBuilder b = new StringBuilder();
                while (pos < s.length()) {
                    char d = s.charAt(pos);
                    if (isWhite(d) || isDelim(d)) break;
                    if (d == '#' && pos + 2 < s.length()) {
                        try {
                            b.append((char) Integer.parseInt(s.substring(pos + 1, pos + 3), 16));
                            pos += 3;
                            continue;
                        } catch (NumberFormatException ignored) {
                            // literal '#'
                        }
                    }
                    b.append(d);
                    pos++;
                }
                return new Name(b.toString());
            }
            if (c == '+' || c == '-' || c == '.' || (c >= '0' && c <= '9')) {
                Object num = number();
                if (num instanceof Long && ((Long) num) >= 0) {
                    int save = pos;
                    int p = skipWhite(s, pos);
                    int q = p;
                    while (q < s.length() && Character.isDigit(s.charAt(q))) q++;
                    if (q > p) {
                        int r = skipWhite(s, q);
                        if (r < s.length() && s.charAt(r) == 'R'
                                && (r + 1 >= s.length() || isWhite(s.charAt(r + 1)) || isDelim(s.charAt(r + 1)))) {
                            pos = r + 1;
                            return new Ref((int) (long) (Long) num);
                        }
                    }
                    pos = save;
                }
                return num;
            }
            int start = pos;
            while (pos < s.length() && !isWhite(s.charAt(pos)) && !isDelim(s.charAt(pos))) pos++;
            if (pos == start) {
                pos++;
                throw new IllegalStateException("unexpected character '" + c + "'");
            }
            return new Keyword(s.substring(start, pos));
        }

        /** An integer or real without looking for "gen R". */
        Object parseSimpleNumber() {
            pos = skipWhite(s, pos);
            if (pos >= s.length()) return null;
            char c = s.charAt(pos);
            if (!(c == '+' || c == '-' || c == '.' || (c >= '0' && c <= '9'))) return null;
            return number();
        }

        private Object number() {
            int start = pos;
            if (pos < s.length() && (s.charAt(pos) == '+' || s.charAt(pos) == '-')) pos++;
            boolean real = false;
            while (pos < s.length()) {
                char d = s.charAt(pos);
                if (d == '.') real = true;
                else if (d < '0' || d > '9') break;
                pos++;
            }
            String t = s.substring(start, pos);
            try {
                if (real) return Double.parseDouble(t);
                return Long.parseLong(t.startsWith("+") ? t.substring(1) : t);
            } catch (NumberFormatException e) {
                return 0L;
            }
        }

        private String literalString() {
            pos++; // (
            int level = 1;
            StringBuilder b = new StringBuilder();
            while (pos < s.length()) {
                char d = s.charAt(pos++);
                if (d == '\\') {
                    if (pos < s.length()) b.append(s.charAt(pos++));
                } else if (d == '(') {
                    level++;
                    b.append(d);
                } else if (d == ')') {
                    if (--level == 0) return b.toString();
                    b.append(d);
                } else {
                    b.append(d);
                }
            }
            throw new IllegalStateException("unterminated string");
        }
    }
}
