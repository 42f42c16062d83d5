// Seat-map images of the stand-in ticketing server, part of the stub server.
package stubserver;

import stubserver.Markus.Cart;
import stubserver.Markus.Seat;
import stubserver.Markus.Section;
import stubserver.Markus.Show;
import stubserver.StubServer.Req;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

/**
 * Seat-map PNG layers of the stub server's ticketing API, drawn from a section's seats: the base
 * layer (Background, Seats, SeatLabels) and the active layer (Statuses: seats taken by others;
 * Occupancy: the cart's own seats; SeatLabels over those), transparent where it shows nothing, so
 * it can be drawn over the base. Taps come back in the same pixel space (seatAt).
 */
final class SeatMap {

    private SeatMap() {
    }

    static int intParam(Req r, String name) {
        String v = r.q(name);
        if (v == null) {
            throw StubServer.fail(400, "The " + name + " parameter is required");
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw StubServer.fail(400, "The " + name + " parameter must be a whole number");
        }
    }

    /** Where the seats stand in a w x h image: one square cell per seat, rows centred, room for the screen above. */
    private static final class Geometry {
        final double cell, left, top;
        final Section sec;

        Geometry(Section sec, int w, int h) {
            this.sec = sec;
            double margin = 0.03 * Math.min(w, h);
            double screen = 0.1 * h;
            int cols = sec.maxCols + 2; // a row-label column on each side
            int rows = sec.rows.size();
            cell = Math.max(1, Math.min((w - 2 * margin) / cols, (h - 2 * margin - screen) / rows));
            left = (w - cols * cell) / 2 + cell;
            top = margin + screen + ((h - 2 * margin - screen) - rows * cell) / 2;
        }

        double x(Seat s) {
            return left + ((sec.maxCols - sec.rows.get(s.row).size()) / 2.0 + s.col) * cell;
        }

        double y(Seat s) {
            return top + s.row * cell;
        }
    }

    /** The seat whose cell holds the point, else the nearest seat within one cell; null when none. */
    static Seat seatAt(Section sec, int w, int h, int x, int y) {
        Geometry g = new Geometry(sec, w, h);
        Seat best = null;
        double bestDist = g.cell;
        for (Seat s : sec.seats()) {
            double dx = x - (g.x(s) + g.cell / 2), dy = y - (g.y(s) + g.cell / 2);
            double dist = Math.max(Math.abs(dx), Math.abs(dy)) <= g.cell / 2 ? 0 : Math.hypot(dx, dy);
            if (dist < bestDist) {
                bestDist = dist;
                best = s;
            }
        }
        return best;
    }

    /** The layers named by the request's layers parameter, at its width and height. */
    static BufferedImage render(Section sec, Show show, Cart cart, Req r) {
        int w = intParam(r, "width"), h = intParam(r, "height");
        if (w < 1 || h < 1 || w > 4096 || h > 4096) {
            throw StubServer.fail(400, "width and height must be 1 to 4096");
        }
        List<String> layers = Arrays.asList(String.valueOf(r.q("layers")).split(","));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = img.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        Geometry g = new Geometry(sec, w, h);
        int cell = (int) g.cell;
        int inset = Math.max(1, cell / 8);
        Font font = new Font(Font.SANS_SERIF, Font.BOLD, Math.max(6, cell * 2 / 5));
        g2.setFont(font);
        FontMetrics fm = g2.getFontMetrics();
        boolean labels = layers.contains("SeatLabels") && cell >= 12;
        if (layers.contains("Background")) {
            g2.setColor(new Color(38, 38, 46));
            g2.fillRect(0, 0, w, h);
            g2.setColor(new Color(220, 220, 230));
            g2.fillRoundRect((int) (w * 0.2), (int) (0.03 * Math.min(w, h)), (int) (w * 0.6), Math.max(2, h / 40), 8, 8);
            if (labels) {
                g2.setColor(new Color(170, 170, 180));
                for (List<Seat> row : sec.rows) {
                    Seat first = row.get(0);
                    String label = first.rowLabel;
                    int ty = (int) (g.y(first) + cell / 2.0 + fm.getAscent() / 2.0 - 1);
                    g2.drawString(label, (int) (g.left - cell / 2.0 - fm.stringWidth(label) / 2.0), ty);
                    g2.drawString(label, (int) (g.left + (sec.maxCols + 0.5) * cell - fm.stringWidth(label) / 2.0), ty);
                }
            }
        }
        for (Seat s : sec.seats()) {
            Color c = null;
            if (layers.contains("Seats")) {
                c = new Color(150, 150, 162);
            }
            if (layers.contains("Statuses") && !show.isFree(s, cart)) {
                c = new Color(196, 64, 64);
            }
            if (layers.contains("Occupancy") && cart != null && show.held.get(s.id) == cart) {
                c = new Color(56, 176, 92);
            }
            if (c == null) {
                continue;
            }
            int x = (int) g.x(s), y = (int) g.y(s);
            g2.setColor(c);
            g2.fillRoundRect(x + inset, y + inset, cell - 2 * inset, cell - 2 * inset, cell / 4, cell / 4);
            if (labels) {
                g2.setColor(new Color(24, 24, 30));
                g2.drawString(s.seatLabel, (int) (x + cell / 2.0 - fm.stringWidth(s.seatLabel) / 2.0),
                        (int) (y + cell / 2.0 + fm.getAscent() / 2.0 - 1));
            }
        }
        g2.dispose();
        return img;
    }
}
