package stubs.server;

// Stand-in for the identity service's image analysis (see IdentityServer): the picture measures
// that the stand-in's answers are computed from. A picture is decoded with javax.imageio and
// reduced to a GRID x GRID raster of mean colours; every measure below is read from that raster.

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

final class Picture {
    static final int GRID = 32;

    final int width;
    final int height;
    /** cells[y][x] = {r, g, b}, each 0..255. */
    final double[][][] cells = new double[GRID][GRID][3];

    private Picture(BufferedImage image) {
        width = image.getWidth();
        height = image.getHeight();
        for (int gy = 0; gy < GRID; gy++) {
            int y0 = gy * height / GRID, y1 = Math.max(y0 + 1, (gy + 1) * height / GRID);
            for (int gx = 0; gx < GRID; gx++) {
                int x0 = gx * width / GRID, x1 = Math.max(x0 + 1, (gx + 1) * width / GRID);
                double r = 0, g = 0, b = 0;
                int n = 0;
                for (int y = y0; y < Math.min(y1, height); y++) {
                    for (int x = x0; x < Math.min(x1, width); x++) {
                        int rgb = image.getRGB(x, y);
                        r += (rgb >> 16) & 0xff;
                        g += (rgb >> 8) & 0xff;
                        b += rgb & 0xff;
                        n++;
                    }
                }
                n = Math.max(n, 1);
                cells[gy][gx][0] = r / n;
                cells[gy][gx][1] = g / n;
                cells[gy][gx][2] = b / n;
            }
        }
    }

    /** Returns null when the bytes are not a picture that javax.imageio can read. */
    static Picture decode(byte[] bytes) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            return image == null || image.getWidth() == 0 || image.getHeight() == 0 ? null : new Picture(image);
        } catch (Exception e) {
            return null;
        }
    }

    static double luma(double[] c) {
        return 0.299 * c[0] + 0.587 * c[1] + 0.114 * c[2];
    }

    /** Mean of channel (0 r, 1 g, 2 b, 3 luma) over the cells [x0,x1) x [y0,y1), in fractions of the picture. */
    double mean(int channel, double fx0, double fy0, double fx1, double fy1) {
        int x0 = (int) Math.floor(fx0 * GRID), x1 = Math.max(x0 + 1, (int) Math.ceil(fx1 * GRID));
        int y0 = (int) Math.floor(fy0 * GRID), y1 = Math.max(y0 + 1, (int) Math.ceil(fy1 * GRID));
        double sum = 0;
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                sum += channel == 3 ? luma(cells[y][x]) : cells[y][x][channel];
                n++;
            }
        }
        return sum / n;
    }

    double mean(int channel) {
        return mean(channel, 0, 0, 1, 1);
    }

    double brightness() {
        return mean(3);
    }

    /** Standard deviation of the cells' luma. */
    double lumaSpread() {
        double m = brightness(), s = 0;
        for (double[][] row : cells) {
            for (double[] c : row) {
                s += (luma(c) - m) * (luma(c) - m);
            }
        }
        return Math.sqrt(s / (GRID * GRID));
    }

    /** 0 red, 1 green, 2 blue when that channel's mean beats both others by at least 24, else -1. */
    int dominantChannel() {
        double[] m = {mean(0), mean(1), mean(2)};
        for (int c = 0; c < 3; c++) {
            if (m[c] - m[(c + 1) % 3] >= 24 && m[c] - m[(c + 2) % 3] >= 24) {
                return c;
            }
        }
        return -1;
    }

    /** True when a corner cell (1/8 x 1/8 of the picture) is black (luma < 24) in a picture that is not dark. */
    boolean lostCorner() {
        if (brightness() < 48) {
            return false;
        }
        double e = 1.0 / 8;
        return mean(3, 0, 0, e, e) < 24 || mean(3, 1 - e, 0, 1, e) < 24
                || mean(3, 0, 1 - e, e, 1) < 24 || mean(3, 1 - e, 1 - e, 1, 1) < 24;
    }

    /** 1 - mean absolute colour difference / 255 over the two rasters (1 for equal pictures). */
    double similarity(Picture other) {
        double diff = 0;
        for (int y = 0; y < GRID; y++) {
            for (int x = 0; x < GRID; x++) {
                for (int c = 0; c < 3; c++) {
                    diff += Math.abs(cells[y][x][c] - other.cells[y][x][c]);
                }
            }
        }
        return 1 - diff / (GRID * GRID * 3 * 255.0);
    }
}
