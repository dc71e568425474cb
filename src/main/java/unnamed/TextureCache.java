package unnamed;

import com.mascotcapsule.micro3d.v3.Texture;

import javax.microedition.lcdui.Image;

/**
 * Turns 256x256 images into an 8-bit BMP byte array and caches the textures by id.
 */
public final class TextureCache {
	private static final byte[]	bmpHeader = {
		0x42, 0x4D, 0x36, 0x04, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x36, 0x04,
		0x00, 0x00, 0x28, 0x00,	0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01,
		0x00, 0x00, 0x01, 0x00, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x01, 0x00,	0x12, 0x0B, 0x00, 0x00, 0x12, 0x0B, 0x00, 0x00, 0x00, 0x01,
		0x00, 0x00, 0x00, 0x01, 0x00, 0x00};

	private static byte[]	buffer;
	private static int[]	pixels;

	/**
	 * -1 means the cache arrays have not been created yet.
	 */
	private static int count = -1;
	private static Texture[] textures;
	private static long[] keys;

	private static Texture createTexture(Image image) {
		if (buffer == null) {
			allocate();
		}

		// The palette starts at 0x36, which is the 54-byte header length, and the pixel rows
		// follow it.
		System.arraycopy(bmpHeader, 0, buffer, 0, bmpHeader.length);

		// getRGB throws if the image is smaller than 256x256.
		image.getRGB(pixels, 0, 256, 0, 0, 256, 256);

		// buffer is shared between calls, so palette entries from earlier images remain; findColor
		// only searches the entries this image has filled.
		setPaletteEntry(buffer, 255, 0);
		quantize(pixels, buffer);

		return new Texture(buffer, true);
	}

	/**
	 * A failed load is not cached and is tried again on every call.
	 */
	public static Texture getTexture(long id) {
		if (buffer == null) {
			allocate();
		}

		if (count == -1) {
			initCache();
		} else {
			Texture texture;
			if ((texture = findCached(id)) != null) {
				return texture;
			}
		}

		Image image;
		if ((image = Game.imageLoader.getImage(id)) == null) {
			return null;
		}

		Texture texture;
		if ((texture = createTexture(image)) != null && count < keys.length) {
			cache(id, texture);
		}
		return texture;
	}

	private static void quantize(int[] pixels, byte[] buffer) {
		// Index 0 is reserved for transparent and pure black pixels, so new colors start at 1. Once
		// entries 1..254 are taken, further new colors fall back to entry 255, which is black.
		int palette = 1;

		int x = 0;
		int y = 0;

		for (int i = 0; i < pixels.length; i++) {
			int value = pixels[i];

			int color = findColor(buffer, palette, value);
			if (color == -1 && palette == 255) {
				color = 255;
			} else if (color == -1) {
				color = palette++;
				setPaletteEntry(buffer, color, value);
			}
			// BMP rows are stored bottom-up at the end of the buffer
			y = i >> 8;
			x = i - (y << 8);
			// For i = 257: y = 1, x = 1, offset = length - 512 + 1, which is the second row from
			// the bottom.
			int offset = buffer.length - ((y + 1) << 8) + x;
			buffer[offset] = (byte) color;
		}
	}

	/**
	 * Palette entries take 4 bytes each in B, G, R order. Any pixel with alpha 0 maps to 0
	 * whatever its RGB.
	 */
	private static int findColor(byte[] buffer, int count, int color) {
		byte alpha = (byte) (0xFF & (color >> 24));
		if (alpha == (byte) 0) {
			return 0;
		}

		byte red   = (byte) (0xFF & (color >> 16));
		byte green = (byte) (0xFF & (color >>  8));
		byte blue  = (byte) (0xFF & (color >>  0));

		if (red == 0 && green == 0 && blue == 0) {
			return 0;
		}

		for (int j = 0; j < count; j++) {
			int offset = 0x36 + (j << 2);
			if (buffer[offset + 2] == red) {
				if (buffer[offset + 1] == green) {
					if (buffer[offset] == blue) {
						return j;
					}
				}
			}
		}
		return -1;
	}

	private static void setPaletteEntry(byte[] buffer, int index, int color) {
		int offset = 0x36 + index * 4;
		buffer[offset + 2] = (byte) (0xFF & (color >> 16));
		buffer[offset + 1] = (byte) (0xFF & (color >>  8));
		buffer[offset + 0] = (byte) (0xFF & (color >>  0));
	}

	private static void allocate() {
		// 54 header bytes, plus 1024 palette bytes (256 x 4), plus 65536 pixel bytes (256 x 256).
		buffer = new byte[bmpHeader.length + 1024 + 65536];
		pixels = new int[65536];
	}

	private static void initCache() {
		count = 0;
		// Fixed capacity of 8 entries, and entries are never evicted; later textures are not cached.
		textures = new Texture[8];
		keys = new long[8];
	}

	private static Texture findCached(long key) {
		for (int i = 0; i < count; i++) {
			if (keys[i] == key) {
				return textures[i];
			}
		}

		return null;
	}

	private static void cache(long key, Texture texture) {
		keys[count] = key;
		textures[count] = texture;
		count++;
	}
}
