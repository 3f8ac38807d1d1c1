// Plain stand-in for the backend's AI generation (poems, enhance, extend, analysis, thesaurize, pictures, songs,
// book titles): everything is computed from the request's own text; synonyms come from WordNet 3.1 (extjwnl).
package backend;

import net.sf.extjwnl.data.IndexWord;
import net.sf.extjwnl.data.Synset;
import net.sf.extjwnl.data.Word;
import net.sf.extjwnl.dictionary.Dictionary;

import javax.imageio.ImageIO;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.*;
import java.util.List;

public class Generators {
    static { System.setProperty("java.awt.headless", "true"); }

    private static final Set<String> STOP = new HashSet<>(Arrays.asList(("a an the and or but of to in on at by for with "
            + "from as is are was were be been am i you he she it we they me my your his her its our their this that these "
            + "those so not no do does did have has had will would can could shall should may might must into over under "
            + "about than then there here what which who whom whose when where why how all any some just very too up out "
            + "if oh o s t").split(" ")));
    private static final String[] TEMPLATES = {"%s in the %s", "the %s remembers %s", "where %s meets the %s",
            "%s, and still the %s", "I carry %s through the %s", "a quiet %s beneath the %s", "%s turning into %s",
            "and every %s becomes %s"};
    private static final String[] FILLERS = {"soft", "still", "slow", "light", "deep", "bright", "calm"};
    private static Dictionary dictionary;

    //===== POEMS
    public static String poem(String theme, int poetryStyle, String musicGenres) {
        List<String> ws = keyWords(theme);
        int seed = Math.abs(theme.trim().toLowerCase().hashCode());
        switch (poetryStyle) {
            case 1: return haiku(ws, seed);
            case 2: {
                String genre = musicGenres == null || musicGenres.isBlank() ? "" : musicGenres.trim();
                String chorus = "[Chorus]\n" + lines(ws, seed + 3, 3) + "\n" + cap(genre.isEmpty()
                        ? "sing of " + String.join(" and ", ws.subList(0, Math.min(2, ws.size())))
                        : "a " + genre + " song of " + ws.get(0)) + ".\n";
                return "[Verse 1]\n" + lines(ws, seed, 4) + "\n\n" + chorus + "\n[Verse 2]\n"
                        + lines(ws, seed + 5, 4) + "\n\n" + chorus.trim();
            }
            case 3: return lines(ws, seed, 14);
            case 4: return lines(ws, seed, 5);
            case 5: return lines(ws, seed, 4);
            default: return lines(ws, seed, Math.max(4, Math.min(12, ws.size())));
        }
    }

    private static String haiku(List<String> ws, int seed) {
        int[] target = {5, 7, 5};
        StringBuilder sb = new StringBuilder();
        int k = 0;
        for (int l = 0; l < 3; l++) {
            List<String> line = new ArrayList<>();
            int left = target[l], tries = 0;
            while (left > 0 && tries++ < ws.size()) {
                String w = ws.get(k++ % ws.size());
                if (syllables(w) <= left || line.isEmpty()) { line.add(w); left -= syllables(w); tries = 0; }
            }
            for (int f = 0; left > 0; f++, left--) line.add(FILLERS[(seed + l + f) % FILLERS.length]);
            sb.append(cap(String.join(" ", line))).append(l < 2 ? "\n" : "");
        }
        return sb.toString();
    }

    private static String lines(List<String> ws, int seed, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            String t = TEMPLATES[(seed + i) % TEMPLATES.length];
            int n = ws.size();
            sb.append(cap(String.format(t, ws.get(i % n), ws.get((i + 1 + seed % Math.max(1, n - 1)) % n))))
                    .append(i == count - 1 ? "." : ",").append(i < count - 1 ? "\n" : "");
        }
        return sb.toString();
    }

    //===== ENHANCE / EXTEND
    public static String enhance(String text, int poet) {
        String[] src = text.split("\n", -1);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < src.length; i++) {
            String line = src[i].trim();
            if (line.isEmpty()) { out.add(""); continue; }
            StringBuilder sb = new StringBuilder();
            for (String tok : line.split("\\s+")) {
                String w = tok.replaceAll("[^A-Za-z']", "");
                String rep = null;
                if (w.length() > 3 && !STOP.contains(w.toLowerCase())) {
                    List<String> syn = new ArrayList<>(synonyms(w.toLowerCase(), 6));
                    syn.removeIf(s -> s.contains(" ") || s.contains("-"));
                    if (!syn.isEmpty()) rep = syn.get(Math.abs(poet) % syn.size());
                }
                sb.append(sb.length() > 0 ? " " : "").append(rep == null ? tok : tok.replace(w, rep));
            }
            String l = cap(sb.toString());
            boolean last = i == src.length - 1 || src[i + 1].isBlank();
            if (!l.matches(".*[.,;:!?]$")) l += last ? "." : ",";
            out.add(l);
        }
        String res = String.join("\n", out);
        return res.equals(text) ? res.replaceAll("[.,;:!?]?$", "!") : res;
    }

    public static String extend(String text, int poet) {
        List<String> ws = keyWords(text), own = tokens(String.join(" ", TEMPLATES));
        if (!own.containsAll(ws)) ws.removeAll(own);
        Set<String> old = new HashSet<>();
        for (String l : text.split("\n")) old.add(l.trim().toLowerCase());
        List<String> out = new ArrayList<>();
        int seed = Math.abs(text.hashCode()) + poet;
        for (String l : lines(ws, seed + 1, 4).split("\n"))
            out.add(old.contains(l.toLowerCase()) ? "And " + l.toLowerCase() : l);
        return String.join("\n", out);
    }

    //===== ANALYSIS
    public static String analysis(String poem, String question) {
        String[] raw = poem.split("\n", -1);
        List<String> lines = new ArrayList<>();
        List<Integer> stanzaOf = new ArrayList<>();
        int stanzas = 0;
        boolean gap = true;
        for (String l : raw) {
            if (l.isBlank()) { gap = true; continue; }
            if (gap) stanzas++;
            gap = false;
            lines.add(l.trim());
            stanzaOf.add(stanzas);
        }
        int words = tokens(poem).size();
        int rhymes = 0;
        String example = "";
        for (int i = 0; i < lines.size(); i++)
            for (int j = i + 1; j <= i + 2 && j < lines.size(); j++) {
                if (!stanzaOf.get(i).equals(stanzaOf.get(j))) continue;
                String a = lastWord(lines.get(i)), b = lastWord(lines.get(j));
                if (a.length() > 1 && b.length() > 1 && ending(a).equals(ending(b))) {
                    rhymes++;
                    if (example.isEmpty()) example = " (e.g. \"" + a + "\" / \"" + b + "\")";
                }
            }
        String sum = String.format("Lines: %d%nStanzas: %d%nWords: %d%nRhyming line pairs: %d%s%nAverage words per line: %.1f",
                lines.size(), stanzas, words, rhymes, example, lines.isEmpty() ? 0.0 : (double) words / lines.size());
        if (question == null || question.isBlank()) return sum;
        String q = question.toLowerCase(), answer;
        if (q.contains("rhym")) answer = rhymes > 0 ? "Yes, it rhymes: " + rhymes + " pairs of lines end alike" + example + "."
                : "No line pairs end alike, so it does not rhyme.";
        else if (q.contains("stanza") || q.contains("verse")) answer = "It has " + stanzas + " stanza(s).";
        else if (q.contains("line")) answer = "It has " + lines.size() + " lines.";
        else if (q.contains("word") || q.contains("long")) answer = "It is " + words + " words long.";
        else answer = "By the counts, it is " + lines.size() + " lines in " + stanzas + " stanza(s), " + words
                + " words, with " + rhymes + " rhyming pairs.";
        return sum + "\n\nYou asked about \"" + String.join(" ", keyWords(question)) + "\": " + answer;
    }

    //===== THESAURIZE
    public static Map<String, List<String>> thesaurize(List<String> words) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        for (String w : words) map.put(w, synonyms(w.replaceAll("[^A-Za-z' -]", "").trim().toLowerCase(), 6));
        return map;
    }

    private static synchronized Dictionary dictionary() throws Exception {
        if (dictionary == null) dictionary = Dictionary.getDefaultResourceInstance();
        return dictionary;
    }

    private static List<String> synonyms(String word, int max) {
        Set<String> out = new LinkedHashSet<>();
        if (word.isEmpty()) return new ArrayList<>();
        try {
            for (IndexWord iw : dictionary().lookupAllIndexWords(word).getIndexWordArray())
                for (Synset s : iw.getSenses())
                    for (Word w : s.getWords()) {
                        String lemma = w.getLemma().replace('_', ' ');
                        if (!lemma.equalsIgnoreCase(word) && !lemma.equalsIgnoreCase(iw.getLemma()) && out.size() < max)
                            out.add(lemma);
                    }
        } catch (Exception e) {
            System.out.println("WordNet lookup failed: " + e);
        }
        return new ArrayList<>(out);
    }

    //===== PICTURES AND SONGS
    public static byte[] picturePng(String text) {
        return picturePng(text, 0);
    }

    /** Another variant of the same text draws its shapes elsewhere. */
    public static byte[] picturePng(String text, int variant) {
        List<String> ws = tokens(text);
        if (ws.isEmpty()) ws.add(text);
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setPaint(new GradientPaint(0, 0, colour(ws.get(0)), 256, 256, colour(ws.get(ws.size() - 1))));
        g.fillRect(0, 0, 256, 256);
        for (int i = 0; i < Math.min(6, ws.size()); i++) {
            int h = (ws.get(i).hashCode() + variant * 7919) * 31 + i;
            Color c = colour(ws.get(i));
            g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 170));
            int x = Math.floorMod(h, 200), y = Math.floorMod(h >> 8, 200), s = 30 + Math.floorMod(h >> 16, 70);
            if (i % 2 == 0) g.fillOval(x, y, s, s); else g.fillRect(x, y, s, s / 2 + 10);
        }
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", bos); } catch (IOException e) { throw new RuntimeException(e); }
        return bos.toByteArray();
    }

    public static byte[] songWav(String lyrics) {
        List<String> ws = tokens(lyrics);
        if (ws.isEmpty()) ws.add(lyrics);
        int rate = 8000, notes = Math.max(6, Math.min(12, ws.size())), per = rate * 3 / notes, n = per * notes;
        double[] scale = {261.63, 293.66, 329.63, 392.00, 440.00, 523.25, 587.33, 659.25};
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(n * 2);
        for (int k = 0; k < notes; k++) {
            double f = scale[Math.floorMod(ws.get(k % ws.size()).hashCode(), scale.length)];
            for (int i = 0; i < per; i++) {
                double env = Math.min(1, Math.min(i, per - i) / (rate * 0.02));
                b.putShort((short) (Math.sin(2 * Math.PI * f * i / rate) * env * 12000));
            }
        }
        return b.array();
    }

    //===== BOOK TITLES
    public static List<String> bookTitles(String poems) {
        Map<String, Integer> freq = new LinkedHashMap<>();
        for (String w : tokens(poems)) if (w.length() > 2 && !STOP.contains(w)) freq.merge(w, 1, Integer::sum);
        List<String> top = new ArrayList<>(freq.keySet());
        top.sort((a, b) -> freq.get(b) - freq.get(a));
        for (String pad : new String[]{"verse", "light", "time"}) if (top.size() < 3) top.add(pad);
        String a = cap(top.get(0)), b = cap(top.get(1)), c = cap(top.get(2));
        return new ArrayList<>(List.of("The Book of " + a, a + " and " + b, "Songs of " + c,
                "The " + b + " Poems", "Where " + a + " Meets " + c));
    }

    //===== TEXT HELPERS
    private static List<String> tokens(String text) {
        List<String> out = new ArrayList<>();
        for (String t : text.toLowerCase().split("[^\\p{L}']+")) if (!t.replace("'", "").isEmpty()) out.add(t);
        return out;
    }

    private static List<String> keyWords(String text) {
        List<String> all = tokens(text), key = new ArrayList<>();
        for (String w : all) if (!STOP.contains(w) && !key.contains(w) && key.size() < 24) key.add(w);
        if (key.isEmpty()) key.addAll(all.isEmpty() ? List.of("silence") : all);
        return key;
    }

    private static int syllables(String w) {
        int n = w.replaceAll("e$", "").split("[aeiouy]+", -1).length - 1;
        return Math.max(1, n);
    }

    private static String lastWord(String line) {
        List<String> t = tokens(line);
        return t.isEmpty() ? "" : t.get(t.size() - 1);
    }

    private static String ending(String w) { return w.substring(Math.max(0, w.length() - (w.length() > 3 ? 3 : 2))); }

    private static Color colour(String w) { return new Color(Math.floorMod(w.hashCode() * 2654435761L, 0xFFFFFF)); }

    private static String cap(String s) { return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1); }
}
