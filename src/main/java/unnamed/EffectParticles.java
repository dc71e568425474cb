/*
 * Builds a particle sprite whose particles are described by two flat int arrays, one for positions
 * and one for per-particle attributes, and hands both to a transparent MeshPart. onSpawn,
 * setParticle, setSize and setRect then edit those arrays in place, one particle slot or all slots
 * at a time.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Effect3D;

public final class EffectParticles extends Sprite3D {

	/**
	 * Three ints per particle (x, y, z), read at index * 3.
	 */
	public int[] positions;

	public int[] attributes;

	public int top;

	public int left;

	public int right;

	public int bottom;

	/**
	 * Each particle uses 3 position ints and 8 attribute ints: size in 0 and 1, the texture rectangle
	 * (left, top, right, bottom) in 3 to 6, and 2 and 7 left at 0.
	 */
	public EffectParticles(int maxParticles, TextureSlot texture, long spawnDelay, long spawnJitter, int left, int top, int right, int bottom) {
		super(maxParticles, texture, spawnDelay, spawnJitter);
		this.size = 100.0F;
		// Must come after the super call, because the array size is read from agentCount.
		this.positions = new int[agentCount * 3];
		this.top = top;
		this.bottom = bottom;
		this.left = left;
		this.right = right;
		this.attributes = new int[agentCount * 8];
		for (int i = 0; i < agentCount * 8; ) {
			this.attributes[i + 0] = 0;
			this.attributes[i + 1] = 0;
			this.attributes[i + 2] = 0;
			this.attributes[i + 3] = left;
			this.attributes[i + 4] = top;
			this.attributes[i + 5] = right;
			this.attributes[i + 6] = bottom;
			this.attributes[i + 7] = 0;
			i += 8;
		}
		super.mesh = new MeshPart();
		int[] placeholder = new int[1];
		// The single-element placeholder array fills the two array arguments this sprite does not
		// populate.
		super.mesh.set(
				this.slot,
				0, 0, 0, 
				agentCount,
				this.positions,
				placeholder,
				this.attributes,
				placeholder
			);
		super.mesh.flags = 0x5003050;
		super.mesh.textureSlot = this.slot;
		Effect3D effect = new Effect3D();
		effect.setTransparency(true);
		super.mesh.effect = effect;
	}
	 

	/**
	 * Zeroes the position and both size slots; the texture rectangle is kept.
	 */
	public final void onSpawn(int index) {
		this.positions[index * 3] = 0;
		this.positions[index * 3 + 1] = 0;
		this.positions[index * 3 + 2] = 0;
		this.attributes[index * 8] = 0;
		this.attributes[index * 8 + 1] = 0;
	}

	/**
	 * A scale of 0 falls back to the current size. Coordinates are truncated by the int cast, so
	 * position (12.7, -3.2, 0.9) is stored as 12, -3, 0.
	 */
	public final void setParticle(int index, Vector3 position, float scale) {
		int i = index * 3;
		if (scale == 0.0F) {
			scale = this.size;
		}
		this.positions[i + 0] = (int) position.x;
		this.positions[i + 1] = (int) position.y;
		this.positions[i + 2] = (int) position.z;
		int j = index * 8;
		// Both size slots get the same value, so particles stay square.
		this.attributes[j + 0] = (int) scale;
		this.attributes[j + 1] = (int) scale;
	}

	public final void setSize(float size) {
		// The value is stored in tenths and truncated, so setSize(2.5F) stores 25. The
		// constructor's default of 100 therefore matches setSize(10.0F).
		this.size = (int) (size * 10.0F);
		// With customSize set, the sizes already written by setParticle are kept and only the
		// stored default changes.
		if (!this.customSize) {
			for (int i = 0; i < agentCount; ) {
				this.attributes[i * 8] = (int) this.size;
				this.attributes[i * 8 + 1] = (int) this.size;
				i += 1;
			}
		}
	}

	/**
	 * Overwrites the texture rectangle of every particle.
	 */
	public final void setRect(int left, int top, int right, int bottom) {
		for (int i = 0; i < agentCount * 8; ) {
			this.attributes[i + 3] = left;
			this.attributes[i + 4] = top;
			this.attributes[i + 5] = right;
			this.attributes[i + 6] = bottom;
			i += 8;
		}
	}
}
