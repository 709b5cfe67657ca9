/*
 * Part of the stand-in server (see StandInServer): draws the radar images (an animated GIF, or a
 * static PNG or BMP) whose blob position and colour follow the requested coordinates, and makes
 * the small placeholder MP4 files served as background videos.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

final class Images {

    private static final int BACKGROUND = 0, GRID = 1, BLOB = 2, CORE = 3;

    private Images() {
    }

    /** An encoded image and its content type. */
    static final class Encoded {
        final String contentType;
        final byte[] bytes;

        Encoded(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /**
     * A radar image for the query: width, height (1..1024), frames (1..20, default 7), lat/lon or
     * the min/max box, format gif (default), png or bmp. The overlay has a transparent background.
     */
    static Encoded radar(Map<String, String> q, boolean overlay) throws IOException {
        int width = clamp(q.get("width"), 400, 1, 1024);
        int height = clamp(q.get("height"), 400, 1, 1024);
        int frames = clamp(q.get("frames"), 7, 1, 20);
        double lat = number(q.get("lat"), (number(q.get("minlat"), 0) + number(q.get("maxlat"), 0)) / 2);
        double lon = number(q.get("lon"), (number(q.get("minlon"), 0) + number(q.get("maxlon"), 0)) / 2);
        String format = q.getOrDefault("format", "gif");
        IndexColorModel palette = palette(lat, lon, overlay);
        switch (format) {
            case "gif":
                BufferedImage[] images = new BufferedImage[frames];
                for (int i = 0; i < frames; i++) {
                    images[i] = frame(width, height, lat, lon, i, palette, !overlay);
                }
                return new Encoded("image/gif", gif(images, overlay));
            case "png":
            case "bmp":
                BufferedImage indexed = frame(width, height, lat, lon, 0, palette, !overlay);
                int type = format.equals("png") ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
                BufferedImage image = new BufferedImage(width, height, type);
                image.getGraphics().drawImage(indexed, 0, 0, null);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, format, out);
                return new Encoded("image/" + format, out.toByteArray());
            default:
                throw new IllegalArgumentException("Unknown format " + format);
        }
    }

    /** Background, grid, blob and blob-core colours; the blob hue follows the coordinates. */
    private static IndexColorModel palette(double lat, double lon, boolean transparent) {
        float hue = (float) (((lat * 13 + lon * 7) / 360 % 1 + 1) % 1);
        int[] colours = {0x203028, 0x385040, Color.HSBtoRGB(hue, 0.85f, 0.9f), Color.HSBtoRGB(hue, 0.45f, 1f)};
        byte[] r = new byte[4], g = new byte[4], b = new byte[4];
        for (int i = 0; i < 4; i++) {
            r[i] = (byte) (colours[i] >> 16);
            g[i] = (byte) (colours[i] >> 8);
            b[i] = (byte) colours[i];
        }
        return new IndexColorModel(8, 4, r, g, b, transparent ? BACKGROUND : -1);
    }

    /** One frame: a round blob placed by lat/lon that drifts east-south-east a few pixels a frame. */
    private static BufferedImage frame(int w, int h, double lat, double lon, int index,
            IndexColorModel palette, boolean grid) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, palette);
        WritableRaster raster = image.getRaster();
        double cx = w * (0.2 + 0.4 * ((Math.abs(lon) * 3.7) % 1)) + 3 * index;
        double cy = h * (0.2 + 0.4 * ((Math.abs(lat) * 5.3) % 1)) + index;
        double radius = Math.max(1, Math.min(w, h) / 5.0);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double d = Math.hypot(x - cx, y - cy);
                int pixel = d < radius / 2 ? CORE : d < radius ? BLOB
                        : grid && (x % 32 == 0 || y % 32 == 0) ? GRID : BACKGROUND;
                raster.setSample(x, y, 0, pixel);
            }
        }
        return image;
    }

    /** Animated GIF: 0.5 s a frame, restore-to-background disposal, looping forever. */
    private static byte[] gif(BufferedImage[] frames, boolean transparent) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < frames.length; i++) {
                ImageWriteParam param = writer.getDefaultWriteParam();
                IIOMetadata meta = writer.getDefaultImageMetadata(
                        ImageTypeSpecifier.createFromRenderedImage(frames[i]), param);
                String format = meta.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                colourTable(child(root, "LocalColorTable"), (IndexColorModel) frames[i].getColorModel());
                IIOMetadataNode control = child(root, "GraphicControlExtension");
                control.setAttribute("disposalMethod", "restoreToBackgroundColor");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", transparent ? "TRUE" : "FALSE");
                control.setAttribute("transparentColorIndex", String.valueOf(BACKGROUND));
                control.setAttribute("delayTime", "50");
                if (i == 0) {
                    IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
                    loop.setAttribute("applicationID", "NETSCAPE");
                    loop.setAttribute("authenticationCode", "2.0");
                    loop.setUserObject(new byte[] {1, 0, 0}); // sub-block 1, loop count 0 = forever
                    child(root, "ApplicationExtensions").appendChild(loop);
                }
                meta.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(frames[i], null, meta), param);
            }
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
        return out.toByteArray();
    }

    /** The default metadata carries a generic 256-colour table; replace it with the frame's palette. */
    private static void colourTable(IIOMetadataNode table, IndexColorModel palette) {
        while (table.getFirstChild() != null) {
            table.removeChild(table.getFirstChild());
        }
        table.setAttribute("sizeOfLocalColorTable", String.valueOf(palette.getMapSize()));
        table.setAttribute("sortFlag", "FALSE");
        for (int i = 0; i < palette.getMapSize(); i++) {
            IIOMetadataNode entry = new IIOMetadataNode("ColorTableEntry");
            entry.setAttribute("index", String.valueOf(i));
            entry.setAttribute("red", String.valueOf(palette.getRed(i)));
            entry.setAttribute("green", String.valueOf(palette.getGreen(i)));
            entry.setAttribute("blue", String.valueOf(palette.getBlue(i)));
            table.appendChild(entry);
        }
    }

    private static IIOMetadataNode child(IIOMetadataNode parent, String name) {
        for (int i = 0; i < parent.getLength(); i++) {
            if (parent.item(i).getNodeName().equals(name)) {
                return (IIOMetadataNode) parent.item(i);
            }
        }
        IIOMetadataNode node = new IIOMetadataNode(name);
        parent.appendChild(node);
        return node;
    }

    /** A minimal MP4: an 'ftyp' box and a 'free' box naming the file. */
    static byte[] mp4(String label) {
        byte[] name = label.getBytes(StandardCharsets.UTF_8);
        ByteBuffer box = ByteBuffer.allocate(28 + 8 + name.length);
        box.putInt(28).put(ascii("ftyp")).put(ascii("isom")).putInt(0x200)
                .put(ascii("isom")).put(ascii("iso2")).put(ascii("mp41"));
        box.putInt(8 + name.length).put(ascii("free")).put(name);
        return box.array();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static int clamp(String text, int fallback, int min, int max) {
        return (int) Math.max(min, Math.min(max, Math.round(number(text, fallback))));
    }

    private static double number(String text, double fallback) {
        try {
            double v = Double.parseDouble(text);
            return Double.isFinite(v) ? v : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
