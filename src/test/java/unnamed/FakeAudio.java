package unnamed;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * A sound device for the tests (the test machine has none): a Java Sound mixer, found through
 * META-INF/services, whose clips play silently, so the emulator's players start and report the end
 * of their media. Off until a test turns it on. Each started clip is recorded; a clip ends when
 * the test ends it, or by itself after playMillis when that is not negative, unless it loops.
 * With dead set, the device cannot open a line (as when another program holds it).
 */
public final class FakeAudio extends MixerProvider {
	static volatile boolean on;
	static volatile long playMillis = -1;
	static volatile boolean dead;
	static final List<Sound> sounds = new ArrayList<Sound>();
	private static final Mixer.Info INFO = new Mixer.Info("test mixer", "tests", "silent clips", "1") {
	};

	/** One clip: the loop count it was given, who started it, whether it still plays. */
	static final class Sound implements InvocationHandler {
		final List<LineListener> listeners = new ArrayList<LineListener>();
		volatile int loops;
		volatile boolean playing;
		volatile boolean closed;
		volatile long startedAt;
		Thread starter;
		Clip clip;

		public Object invoke(Object proxy, Method m, Object[] a) throws Exception {
			String name = m.getName();
			if (name.equals("open") && a != null && a.length == 1) {
				InputStream in = (InputStream) a[0];
				byte[] buffer = new byte[4096];
				while (in.read(buffer) > 0) {
				}
			} else if (name.equals("addLineListener")) {
				listeners.add((LineListener) a[0]);
			} else if (name.equals("loop")) {
				loops = (Integer) a[0];
				start();
			} else if (name.equals("start")) {
				start();
			} else if (name.equals("stop") || name.equals("close")) {
				playing = false;
				closed |= name.equals("close");
			} else if (name.equals("getMicrosecondPosition")) {
				return playing ? (System.currentTimeMillis() - startedAt) * 1000L + 1 : 0L;
			} else if (name.equals("isRunning") || name.equals("isActive")) {
				return playing;
			} else if (name.equals("getLineInfo")) {
				return new Line.Info(Clip.class);
			}
			return defaultValue(m);
		}

		private void start() {
			if (playing) {
				return;
			}
			playing = true;
			startedAt = System.currentTimeMillis();
			synchronized (sounds) {
				if (!sounds.contains(this)) {
					starter = Thread.currentThread();
					sounds.add(this);
				}
			}
			final long millis = playMillis;
			if (millis >= 0 && loops != Clip.LOOP_CONTINUOUSLY) {
				new Thread() {
					public void run() {
						try {
							Thread.sleep(millis);
						} catch (InterruptedException e) {
						}
						end();
					}
				}.start();
			}
		}

		/** The end of the media: the clip stops and tells its listeners. */
		void end() {
			if (!playing || closed) {
				return;
			}
			playing = false;
			for (LineListener l : new ArrayList<LineListener>(listeners)) {
				l.update(new LineEvent(clip, LineEvent.Type.STOP, 0));
			}
		}
	}

	/** The clips started so far, by the given thread or (null) by any. */
	static List<Sound> started(Thread by) {
		List<Sound> list = new ArrayList<Sound>();
		synchronized (sounds) {
			for (Sound s : sounds) {
				if (by == null || s.starter == by) {
					list.add(s);
				}
			}
		}
		return list;
	}

	static void endAll() {
		for (Sound s : started(null)) {
			s.end();
		}
	}

	static void reset(boolean on, long playMillis) {
		endAll();
		synchronized (sounds) {
			sounds.clear();
		}
		FakeAudio.playMillis = playMillis;
		FakeAudio.on = on;
	}

	private static Object defaultValue(Method m) {
		Class<?> t = m.getReturnType();
		if (t == boolean.class) {
			return false;
		} else if (t == int.class) {
			return 0;
		} else if (t == long.class) {
			return 0L;
		} else if (t == float.class) {
			return 0.0F;
		} else if (t.isArray()) {
			return java.lang.reflect.Array.newInstance(t.getComponentType(), 0);
		}
		return null;
	}

	public Mixer.Info[] getMixerInfo() {
		return on ? new Mixer.Info[]{INFO} : new Mixer.Info[0];
	}

	public Mixer getMixer(Mixer.Info info) {
		return (Mixer) Proxy.newProxyInstance(FakeAudio.class.getClassLoader(), new Class<?>[]{Mixer.class},
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] a) throws Exception {
						String name = m.getName();
						if (name.equals("getMixerInfo")) {
							return INFO;
						} else if (name.equals("isLineSupported")) {
							return ((Line.Info) a[0]).getLineClass() == Clip.class;
						} else if (name.equals("getMaxLines")) {
							return AudioSystem.NOT_SPECIFIED;
						} else if (name.equals("getSourceLineInfo") && a == null) {
							return new Line.Info[]{new DataLine.Info(Clip.class, null)};
						} else if (name.equals("getLine") && dead) {
							throw new javax.sound.sampled.LineUnavailableException("busy");
						} else if (name.equals("getLine")) {
							Sound sound = new Sound();
							sound.clip = (Clip) Proxy.newProxyInstance(FakeAudio.class.getClassLoader(),
									new Class<?>[]{Clip.class}, sound);
							return sound.clip;
						}
						return defaultValue(m);
					}
				});
	}
}
