import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Makes a placeholder picture that carries a word: one solid shape in the colour of the placeholder it replaces (or
 * the colour given), with the word in black or white, whichever reads on it, at xhdpi.
 *
 *   java -Djava.awt.headless=true tools/label.java NAME WORD [#RRGGBB] [WIDTHdp] [HEIGHTdp]
 *
 * NAME is a picture under src/main/res/drawable or mipmap (a PNG, or a shape); it is replaced by
 * drawable-xhdpi/NAME.png (mipmap-xhdpi for a mipmap). The size is the shape's, or 24dp, unless given.
 */
public class label {
    public static void main(String[] args) throws Exception {
        String name = args[0], word = args[1];
        File old = null;
        for (String dir : new String[] {"drawable", "mipmap"}) {
            for (String ext : new String[] {".png", ".xml"}) {
                File f = new File("src/main/res/" + dir + "/" + name + ext);
                if (f.exists()) {
                    old = f;
                }
            }
        }
        File out = new File("src/main/res/" + (old != null && old.getPath().contains("mipmap") ? "mipmap" : "drawable")
                + "-xhdpi/" + name + ".png");
        Color color = Color.GRAY;
        int w = 24, h = 24;
        boolean oval = false;
        if (old != null && old.getName().endsWith(".png")) {
            BufferedImage in = ImageIO.read(old);
            color = new Color(in.getRGB(in.getWidth() / 2, in.getHeight() / 2), true);
        } else if (old != null) {
            String xml = new String(Files.readAllBytes(old.toPath()), "UTF-8");
            if (!xml.contains("<shape")) {
                throw new IllegalArgumentException(old + " is not a shape");
            }
            oval = xml.contains("\"oval\"");
            Matcher m = Pattern.compile("<solid android:color=\"#([0-9A-Fa-f]{6,8})\"").matcher(xml);
            if (m.find()) {
                color = new Color((int) Long.parseLong(m.group(1), 16), m.group(1).length() == 8);
            }
            m = Pattern.compile("android:width=\"(\\d+)dp\" android:height=\"(\\d+)dp\"").matcher(xml);
            if (m.find()) {
                w = Integer.parseInt(m.group(1));
                h = Integer.parseInt(m.group(2));
            }
        }
        if (args.length > 2) {
            color = new Color(Integer.parseInt(args[2].substring(1), 16));
        }
        if (args.length > 4) {
            w = Integer.parseInt(args[3]);
            h = Integer.parseInt(args[4]);
        }
        w *= 2;
        h *= 2;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue()));
        if (oval) {
            g.fillOval(0, 0, w, h);
        } else {
            g.fillRect(0, 0, w, h);
        }
        double light = 0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue();
        g.setColor(light > 150 ? Color.BLACK : Color.WHITE);
        int size = Math.min(h / 2, 28);
        FontMetrics fm;
        do {
            g.setFont(new Font("DejaVu Sans", Font.BOLD, size--));
            fm = g.getFontMetrics();
        } while (size > 6 && fm.stringWidth(word) > w * (oval ? 0.8 : 0.94));
        g.drawString(word, (w - fm.stringWidth(word)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
        out.getParentFile().mkdirs();
        ImageIO.write(image, "png", out);
        if (old != null) {
            old.delete();
        }
    }
}
