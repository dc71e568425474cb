/*
 * Draws frames of a sprite-sheet image from a table holding a count, then six shorts per frame:
 * source x, y, width, height, anchor x, anchor y. load either adopts an already expanded table or
 * expands a packed one into a new array. drawFrame and measure treat a frame whose first short is
 * -2 as a composite listing up to five other frames. Until load runs, image is null and drawFrame
 * draws nothing.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameImage {
	private Image image;
	private short[] frames;
	private int frameCount;

	public final void load(Image image, short[] data) {
		this.image = image;

		short header = data[0];
		// True only when no bit above the low ten is set, so a header of 12 is an expanded table
		// of 12 frames used as is.
		if ((header & 0x03FF) == header) {
			frames = data;
			frameCount = data[0];
			return;
		}

		// A packed header such as 0x2805 has type 2 in the top four bits and bit 11 set, so wide
		// is true, with a count of 5.
		frameCount = header & 0x03FF;
		frames = new short[1 + frameCount * 6];

		if (header >> 12 == 0x02) {
			// when set, plain frames are packed as bytes in three shorts
			boolean wide = (header >> 11 & 0x0001) == 1;
			int src = 1;

			for (int i = 0; i < frameCount; i++) {
				if (data[src] == -1) {
					src++;
					continue;
				}

				int dst = 1 + (i * 6);
				if (!wide || data[src] == -2) {
					frames[dst    ] = data[src    ];
					frames[dst + 1] = data[src + 1];
					frames[dst + 2] = data[src + 2];
					frames[dst + 3] = data[src + 3];
					frames[dst + 4] = data[src + 4];
					frames[dst + 5] = data[src + 5];
					src += 6;
				} else {
					// Each byte is read unsigned; anchors carry a bias of 128, so a byte of 0x80
					// gives 0 and 0x7F gives -1.
					frames[dst    ] = (short) (0x0FF & (data[src    ] >> 8));
					frames[dst + 1] = (short) (0x0FF & (data[src    ] >> 0));
					frames[dst + 2] = (short) (0x0FF & (data[src + 1] >> 8));
					frames[dst + 3] = (short) (0x0FF & (data[src + 1] >> 0));
					frames[dst + 4] = (short) ((0x0FF & (data[src + 2] >> 8)) - 128);
					frames[dst + 5] = (short) ((0x0FF & (data[src + 2] >> 0)) - 128);
					src += 3;
				}
			}
		}
	}

	private void drawFrame(Graphics graphics, int x, int y, int frame) {
		drawFrame(graphics, x, y, frame, 0);
	}

	public final void drawFrame(Graphics graphics, int x, int y, int frame, int transform) {
		if (image == null) {
			return;
		}

		// Out-of-range frames wrap, so frame 7 of 5 draws frame 2; negative frames draw frame 0.
		if (frame >= frameCount) {
			frame %= frameCount;
		} else if (frame < 0) {
			frame = 0;
		}

		int ptr = 1 + (frame * 6);

		int sx, sy, sw, sh, ax, ay;

		sx = frames[ptr++];
		if (sx == -2) {
			// composite frame: up to five sub-frames, ended by -1
			for (int j = ptr; j < ptr + 6 - 1; j++) {
				if ((sx = frames[j]) == -1) {
					return;
				}
				drawFrame(graphics, x, y, sx);
			}

			return;
		}

		sy = frames[ptr++];

		sw = frames[ptr++];
		sh = frames[ptr++];

		ax = frames[ptr++];
		ay = frames[ptr  ];

		x -= ax;
		y -= ay;

		// dx, dy locate the frame inside the transformed image, and dw, dh give its transformed
		// size. With ROTATE_90 on a 256-wide image, sx 10 and sw 20 give dy = 256 - 10 - 20 = 226.
		int dx = sx;
		int dy = sy;

		int dw = sw;
		int dh = sh;

		int w = image.getWidth();
		int h = image.getHeight();
		switch (transform) {
		case DirectGraphics.ROTATE_270:
			dx = h - sy - sh;
			dy = sx;
			dw = sh;
			dh = sw;
			break;

		case 8282:
			dx = h - sy - sh;
			dy = w - sx - sw;
			dw = sh;
			dh = sw;
			break;

		case DirectGraphics.FLIP_VERTICAL:
			dx = sx;
			dy = h - sy - sh;
			break;

		case DirectGraphics.ROTATE_90:
			dx = sy;
			dy = w - sx - sw;
			dw = sh;
			dh = sw;
			break;

		case 8462:
			dx = sy;
			dy = sx;
			dw = sh;
			dh = sw;
			break;

		case DirectGraphics.ROTATE_180:
			dx = w - sx - sw;
			dy = h - sy - sh;
			break;

		case DirectGraphics.FLIP_HORIZONTAL:
			dx = w - sx - sw;
			dy = sy;
			break;
		}

		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipW = graphics.getClipWidth();
		int clipH = graphics.getClipHeight();

		// Only the frame's destination rectangle stays drawable, so drawing the whole shifted
		// image shows just that frame; 20 is TOP | LEFT.
		graphics.clipRect(x, y, dw, dh);

		DirectUtils.getDirectGraphics(graphics).drawImage(image, x - dx, y - dy, 20, transform);

		graphics.setClip(clipX, clipY, clipW, clipH);
	}

	private int measure(int frame, int point) {
		int ptr = 1 + frame * 6;

		int v = frames[ptr + point];

		if (frames[ptr] == -2) {
			switch (point) {
			case 3:
				// A composite's height runs from the highest top (minus anchor y) to the lowest
				// bottom of its sub-frames. Anchors 10 and 5 with heights 20 and 30 give tops -10
				// and -5 and bottoms 10 and 25, so the height is 35. All other points come from
				// the first sub-frame.
				int min = -measure(frames[ptr + 1], 5);
				int max = min + measure(frames[ptr + 1], 3);
				for (int j = 2; j < 6; j++) {
					if (frames[ptr + j] == -1) {
						break;
					}

					int top = -measure(frames[ptr + j], 5);
					int bottom = top + measure(frames[ptr + j], 3);
					if (min == -1 || top < min) {
						min = top;
					}
					if (max < bottom) {
						max = bottom;
					}
				}
				return max - min;

			default:
				v = measure(frames[ptr + 1], point);
			}
		}

		return v;
	}

	public final int getWidth(int frame) {
		return measure(frame, 2);
	}
}
