// Stand-in for flower recognition, NOT real recognition: ranks the catalogue by closeness of each flower's colour to the mean colour of the picture's pixels (raw bytes if it is no image); a picture far from every flower gets none.
package server;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

class Recognizer {
    /** A picture whose best flower scores under this matches no flower: no candidates. */
    static final double MIN_SCORE = 70;

    static class Match {
        final Catalog.Flower flower;
        final double score; // 0..100

        Match(Catalog.Flower flower, double score) {
            this.flower = flower;
            this.score = score;
        }
    }

    /** The best {@code count} catalogue flowers for the picture, best first; none when even the best is under MIN_SCORE. */
    static List<Match> rank(File picture, List<Catalog.Flower> catalogue, int count) throws IOException {
        int[] rgb = meanColour(picture);
        List<Match> matches = new ArrayList<>();
        double farthest = Math.sqrt(3 * 255 * 255);
        for (Catalog.Flower f : catalogue) {
            int c = Integer.parseInt(f.color, 16);
            double dr = rgb[0] - (c >> 16 & 0xff), dg = rgb[1] - (c >> 8 & 0xff), db = rgb[2] - (c & 0xff);
            matches.add(new Match(f, 100 * (1 - Math.sqrt(dr * dr + dg * dg + db * db) / farthest)));
        }
        Collections.sort(matches, (a, b) -> Double.compare(b.score, a.score));
        if (matches.get(0).score < MIN_SCORE) {
            return Collections.emptyList();
        }
        return matches.subList(0, Math.min(count, matches.size()));
    }

    private static int[] meanColour(File picture) throws IOException {
        long[] sum = new long[3];
        long n = 0;
        BufferedImage image = ImageIO.read(picture);
        if (image != null) {
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    int p = image.getRGB(x, y);
                    sum[0] += p >> 16 & 0xff;
                    sum[1] += p >> 8 & 0xff;
                    sum[2] += p & 0xff;
                    n++;
                }
            }
        } else {
            byte[] bytes = Files.readAllBytes(picture.toPath());
            for (int i = 0; i + 2 < bytes.length; i += 3, n++) {
                for (int k = 0; k < 3; k++) {
                    sum[k] += bytes[i + k] & 0xff;
                }
            }
        }
        n = Math.max(n, 1);
        return new int[]{(int) (sum[0] / n), (int) (sum[1] / n), (int) (sum[2] / n)};
    }
}
