/*
 * Part of the stand-in server (see StandInServer): the OCR service the printout screen sends its
 * photo to (config keys baidu_token and baidu_recognise, in that service's reply shape, without the
 * app's envelope). The recognition is not rebuilt: the stand-in reads the plain dot-matrix type a
 * refractometer prints (a 5x7 dot font, print() draws it) from the photo's pixels, and answers the
 * printout's lines "R sph cyl axis", "L sph cyl axis" and "PD pd" as the template's fields, named
 * after the record's fields (rArSph, rArCyl, rArAxial, lArSph, ..., pupilDistance).
 */
package standin;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public final class OcrEndpoints {
    private static final Gson GSON = new Gson();
    private static final String GLYPH_CHARS = "0123456789-+.RLPD";
    /** 5x7 dots per character, rows top down, in the order of GLYPH_CHARS. */
    private static final String[] GLYPHS = {
            ".###.#...##..###.#.###..##...#.###.", "..#...##....#....#....#....#...###.",
            ".###.#...#....#...#...#...#...#####", "#####...#...#.....#.....##...#.###.",
            "...#...##..#.#.#..#.#####...#....#.", "######....####.....#....##...#.###.",
            "..##..#...#....####.#...##...#.###.", "#####....#...#...#...#....#....#...",
            ".###.#...##...#.###.#...##...#.###.", ".###.#...##...#.####....#...#..##..",
            "...............#####...............", ".......#....#..#####..#....#.......",
            "..........................##...##..", "####.#...##...#####.#.#..#..#.#...#",
            "#....#....#....#....#....#....#####", "####.#...##...#####.#....#....#....",
            "###..#..#.#...##...##...##..#.###.."};
    private static final String[][] FIELDS = {{"R", "rArSph", "rArCyl", "rArAxial"},
            {"L", "lArSph", "lArCyl", "lArAxial"}, {"PD", "pupilDistance"}};
    private static final int TEMPLATE_FIELDS = 7;
    /** the access tokens issued */
    private static final Set<String> TOKENS = new HashSet<>();

    private OcrEndpoints() {
    }

    static void register(StandInServer server) {
        server.register("baidu_token", (srv, method, suffix, params, doctorId) -> {
            Map<String, Object> reply = new LinkedHashMap<>();
            // This stub issues a token for any non-empty client_id and client_secret, while the
            // real service issues one only for a registered application's credentials.
            if (!"client_credentials".equals(params.get("grant_type")) || isEmpty(params.get("client_id"))
                    || isEmpty(params.get("client_secret"))) {
                reply.put("error", "invalid_client");
                reply.put("error_description", "unknown client id");
            } else {
                String token = "24." + StandInServer.md5(params.get("client_id") + srv.newId());
                synchronized (TOKENS) {
                    TOKENS.add(token);
                }
                reply.put("access_token", token);
                reply.put("expires_in", 2592000);
            }
            return GSON.toJson(reply);
        });
        server.register("baidu_recognise", (srv, method, suffix, params, doctorId) -> {
            synchronized (TOKENS) {
                // Tokens kept here never expire for the life of the process, although the reply
                // gives expires_in 2592000 seconds (30 days). The real service refuses a token
                // once that time has passed.
                if (!TOKENS.contains(params.get("access_token"))) {
                    return error(110, "Access token invalid or no longer valid");
                }
            }
            if (isEmpty(params.get("templateSign"))) {
                return error(216101, "param[templateSign] not exist");
            }
            List<String> lines = read(decodeImage(params.get("image")));
            List<Map<String, String>> ret = new ArrayList<>();
            for (String line : lines) {
                String[] words = line.trim().split(" +");
                for (String[] field : FIELDS) {
                    if (words[0].equals(field[0])) {
                        for (int i = 1; i < field.length && i < words.length; i++) {
                            Map<String, String> item = new LinkedHashMap<>();
                            item.put("word_name", field[i]);
                            item.put("word", words[i]);
                            ret.add(item);
                        }
                    }
                }
            }
            if (ret.isEmpty()) {
                return error(282810, "image recognize error");
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("ret", ret);
            data.put("templateSign", params.get("templateSign"));
            data.put("scores", String.valueOf((float) ret.size() / TEMPLATE_FIELDS)); // the share of the template read
            data.put("isStructured", "true");
            data.put("logId", srv.newId());
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("error_code", 0);
            reply.put("error_msg", "");
            reply.put("data", data);
            return GSON.toJson(reply);
        });
    }

    /**
     * The dots of lines printed in the dot font: [row][column], 7 rows a line with 3 blank rows
     * between lines, 6 columns a character.
     */
    public static boolean[][] print(String... lines) {
        int columns = 0;
        for (String line : lines) {
            columns = Math.max(columns, line.length() * 6);
        }
        boolean[][] dots = new boolean[Math.max(0, lines.length * 10 - 3)][columns];
        for (int l = 0; l < lines.length; l++) {
            for (int c = 0; c < lines[l].length(); c++) {
                int glyph = GLYPH_CHARS.indexOf(lines[l].charAt(c));
                for (int i = 0; glyph >= 0 && i < 35; i++) {
                    dots[l * 10 + i / 5][c * 6 + i % 5] = GLYPHS[glyph].charAt(i) == '#';
                }
            }
        }
        return dots;
    }

    private static String error(int code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error_code", code);
        reply.put("error_msg", message);
        return GSON.toJson(reply);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** The image as the service takes it: Base64, URL-encoded; its luminance [y][x], or null. */
    private static int[][] decodeImage(String image) {
        if (isEmpty(image)) {
            return null;
        }
        try {
            String base64 = image.contains("%") ? URLDecoder.decode(image, "UTF-8") : image;
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
            if (picture == null) {
                return null;
            }
            int[][] luminance = new int[picture.getHeight()][picture.getWidth()];
            for (int y = 0; y < luminance.length; y++) {
                for (int x = 0; x < luminance[0].length; x++) {
                    int rgb = picture.getRGB(x, y);
                    luminance[y][x] = (299 * (rgb >> 16 & 0xFF) + 587 * (rgb >> 8 & 0xFF) + 114 * (rgb & 0xFF)) / 1000;
                }
            }
            return luminance;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The printed lines on the paper in the picture, in whichever of the four turns reads. */
    private static List<String> read(int[][] luminance) {
        for (int turn = 0; luminance != null && turn < 4; turn++) {
            List<String> lines = readUpright(luminance);
            if (!lines.isEmpty()) {
                return lines;
            }
            luminance = turnRight(luminance);
        }
        return new ArrayList<>();
    }

    private static int[][] turnRight(int[][] image) {
        int[][] turned = new int[image[0].length][image.length];
        for (int y = 0; y < image.length; y++) {
            for (int x = 0; x < image[0].length; x++) {
                turned[x][image.length - 1 - y] = image[y][x];
            }
        }
        return turned;
    }

    /**
     * The lines read with the text upright: within the paper (the rows and columns that are mostly
     * light), each band of rows holding ink is a line 7 dots high, read cell by cell from its first
     * inked column. Empty when a cell matches no character.
     */
    private static List<String> readUpright(int[][] image) {
        List<String> lines = new ArrayList<>();
        int[] box = paper(image);
        int top = box[0];
        while (top < box[1]) {
            while (top < box[1] && !inkInRow(image, top, box)) {
                top++;
            }
            int bottom = top;
            while (bottom < box[1] && inkInRow(image, bottom, box)) {
                bottom++;
            }
            if (bottom - top >= 7) {
                String line = readLine(image, top, bottom, box);
                if (line == null) {
                    return new ArrayList<>();
                }
                lines.add(line);
            }
            top = bottom;
        }
        return lines;
    }

    /**
     * One line: cells 6 dots wide from the first inked column; each cell is matched against the
     * glyphs a little to either side, and the next cell follows the best match, so the reading
     * keeps in step with the print. Null when an inked cell matches no glyph.
     */
    private static String readLine(int[][] image, int top, int bottom, int[] box) {
        double dot = (bottom - top) / 7.0;
        int left = box[3];
        int right = box[2];
        for (int x = box[2]; x < box[3]; x++) {
            for (int y = top; y < bottom; y++) {
                if (image[y][x] < 128) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        StringBuilder text = new StringBuilder();
        double cell = left;
        while (cell < right) {
            int best = -1;
            int bestMisses = 4;
            double bestAt = cell;
            boolean ink = false;
            for (int step = 0; step <= 2 * (int) (dot / 2); step++) {
                double at = cell + (step % 2 == 0 ? step / 2 : -(step + 1) / 2);
                String seen = cellDots(image, at, top, dot, box);
                ink |= seen.indexOf('#') >= 0;
                for (int g = 0; g < GLYPHS.length && seen.indexOf('#') >= 0; g++) {
                    int misses = 0;
                    for (int i = 0; i < 35; i++) {
                        misses += GLYPHS[g].charAt(i) == seen.charAt(i) ? 0 : 1;
                    }
                    if (misses < bestMisses) {
                        best = g;
                        bestMisses = misses;
                        bestAt = at;
                    }
                }
            }
            if (ink && best < 0) {
                return null;
            }
            text.append(ink ? GLYPH_CHARS.charAt(best) : ' ');
            cell = bestAt + 6 * dot;
        }
        return text.toString().trim();
    }

    /** The 5x7 dots of the cell starting at x = left, '#' for ink. */
    private static String cellDots(int[][] image, double left, int top, double dot, int[] box) {
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < 35; i++) {
            int x = (int) (left + (i % 5 + 0.5) * dot);
            int y = (int) (top + (i / 5 + 0.5) * dot);
            seen.append(x >= box[2] && x < box[3] && image[y][x] < 128 ? '#' : '.');
        }
        return seen.toString();
    }

    private static boolean inkInRow(int[][] image, int y, int[] box) {
        for (int x = box[2]; x < box[3]; x++) {
            if (image[y][x] < 128) {
                return true;
            }
        }
        return false;
    }

    /** top, bottom, left, right (exclusive) of the rows and columns more than half light, inset. */
    private static int[] paper(int[][] image) {
        int height = image.length;
        int width = image[0].length;
        int[] box = {height, 0, width, 0};
        for (int y = 0; y < height; y++) {
            int light = 0;
            for (int x = 0; x < width; x++) {
                light += image[y][x] >= 128 ? 1 : 0;
            }
            if (light * 2 > width) {
                box[0] = Math.min(box[0], y);
                box[1] = Math.max(box[1], y + 1);
            }
        }
        for (int x = 0; x < width; x++) {
            int light = 0;
            for (int y = 0; y < height; y++) {
                light += image[y][x] >= 128 ? 1 : 0;
            }
            if (light * 2 > height) {
                box[2] = Math.min(box[2], x);
                box[3] = Math.max(box[3], x + 1);
            }
        }
        return new int[]{box[0] + 2, box[1] - 2, box[2] + 2, box[3] - 2};
    }
}
