/*
 * Loads a track from a resource chunk into a closed loop of scaled points. From those points it
 * derives an outline pair and a normal for each point, six side positions with headings, and the
 * scene nodes for the current level. load runs the steps in order: readPoints fills vertices and
 * fixes pointCount, then buildOutline and computeJointFrames read those vertices, then ModelParser
 * and applyMaterial work on the same chunk. pointCount stays -1 until a load, and release sets it
 * back so the next load recounts. The scratch vectors, halfWidth and the joint arrays are static,
 * so every instance shares them.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class StageModel {
   /**
    * Height added to each point's y before scaling, indexed by track index; when the level is -1,
    * index 9 (0.0) is used.
    */
   private static final float[] levelOffsets = new float[]{2.75F, 37.5F, 18.4F, 19.0F, 1.0F, 33.5F, 14.5F, 15.0F, -10.5F, 0.0F};
   private static Vector3 prevPoint = new Vector3();
   private static Vector3 curPoint = new Vector3();
   private static Vector3 prevPrevPoint = new Vector3();
   private static Vector3 tmpPoint = new Vector3();
   public Vector3[] vertices;
   public Vector3[] normals;
   public Vector3[] outline;
   public Vector3[][] layers;
   public static Vector3[] jointFrames;
   public static float[] jointAngles;
   public float roadHalfWidth;
   /**
    * Set only while it is zero, so it keeps the first measured value across loads until
    * resetHalfWidth clears it.
    */
   public static float halfWidth;
   public int pointCount;
   public FlushingRenderer renderer;
   public static Vector3D lightDirection;
   public int outlineCount;
   // Per grid slot (0 is the player): lane offset right of the centre line, paired left and right,
   // and the share of its car's top speed the slot is held to (Difficulty.applyCharacter sets it).
   public static final float[] pairDistance = new float[]{-20.0F, 20.0F, -20.0F, 20.0F, -20.0F, 20.0F};
   public static final float[] speedCap = new float[]{1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F};

   public StageModel() {
      jointFrames = new Vector3[6];

      for(int i = 0; i < 6; ++i) {
         jointFrames[i] = new Vector3();
      }

      jointAngles = new float[6];
      // Each per-point array holds 275 entries, so a track can have at most 275 points; outline
      // keeps two entries per point.
      this.outline = new Vector3[550];
      this.normals = new Vector3[275];
      this.layers = new Vector3[3][];
      this.layers[0] = new Vector3[275];
      this.vertices = new Vector3[275];

      for(int i = 0; i < 275; ++i) {
         this.vertices[i] = new Vector3();
         this.normals[i] = new Vector3();
         this.outline[i * 2] = new Vector3();
         this.outline[i * 2 + 1] = new Vector3();
         this.layers[0][i] = new Vector3();
      }

      // -1 means no track is loaded, and readPoints takes a new count only in that state.
      this.pointCount = -1;
      this.outlineCount = -1;
      this.renderer = new FlushingRenderer();
   }

   // Returns the point at the given index, wrapped around the closed point loop.
   public final Vector3 wrap(Vector3[] points, int index) {
      // Any overshoot is subtracted away, but a negative index is shifted only once, so it must be
      // at least -pointCount; with 10 points, 23 gives 3 and -2 gives 8.
      while(index >= this.pointCount) {
         index -= this.pointCount;
      }

      if (index < 0) {
         index = this.pointCount + index;
      }

      return points[index];
   }

   private void buildOutline(Vector3[] points) {
      this.outlineCount = this.pointCount * 2;
      // Starting at the last point makes prevPoint at step i equal point i-1, wrapping to the last
      // point when i is 0, so outline and normal entries land at the previous index.
      curPoint = points[this.pointCount - 1];
      Vector3 direction = new Vector3();
      Vector3 offset = new Vector3();

      for(int i = 0; i < this.pointCount; ++i) {
         prevPoint = curPoint;
         curPoint = points[i];
         prevPrevPoint = this.wrap(points, i - 2);
         tmpPoint = this.wrap(points, i);
         // direction comes from points i and i-2, the two neighbours of point i-1.
         Vector3.cross(direction, tmpPoint, prevPrevPoint);
         if (halfWidth == 0.0F) {
            // Only the first step's length, taken before normalizing, is used, and only while
            // halfWidth is zero.
            halfWidth = direction.length() / 2.0F;
         }

         direction.normalize();
         // Perpendicular to the direction, scaled to the track half-width.
         offset.x = direction.y;
         offset.y = -direction.x;
         offset.z = 0.0F;
         offset.scale(this.roadHalfWidth);
         // Entries 2i and 2i+1 hold point i-1 pushed roadHalfWidth to either side.
         this.outline[i * 2].set(prevPoint);
         this.outline[i * 2].add(offset);
         this.outline[i * 2 + 1].set(prevPoint);
         this.outline[i * 2 + 1].subtract(offset);
         // Point i-1 gets the reversed direction as its normal; when i is 0 the normal belongs to
         // the last point.
         if (i > 0) {
            this.normals[i - 1].set(direction);
            this.normals[i - 1].scale(-1.0F);
            this.normals[i - 1].normalize();
         } else {
            this.normals[this.pointCount - 1].set(direction);
            this.normals[this.pointCount - 1].scale(-1.0F);
            this.normals[this.pointCount - 1].normalize();
         }
      }

   }

   private void computeJointFrames(Vector3[] points) {
      // A fresh vector is needed because buildOutline leaves prevPoint pointing at a vertex, and
      // the set below would overwrite that vertex.
      prevPoint = new Vector3();
      float distance = 100.0F;

      for(int i = 0; i < 6; ++i) {
         // i/2 gives each pair its own segment: i 0 and 1 use pointCount-2, 2 and 3 use
         // pointCount-3, and 4 and 5 use pointCount-4.
         int base = this.pointCount - 2 - i / 2;
         prevPoint.set(points[base + 1]);
         prevPoint.subtract(points[base]);
         prevPoint.normalize();
         // Radians to degrees.
         float angle = (float)MathUtil.atan2(prevPoint.x, prevPoint.y) * 57.295776F;
         // Turns the segment direction a quarter turn in the xy plane to step sideways from
         // points[base].
         float oldX = prevPoint.x;
         prevPoint.x = prevPoint.y;
         prevPoint.y = -oldX;
         prevPoint.scale(distance);
         prevPoint.add(points[base]);
         jointFrames[i].set(prevPoint);
         jointAngles[i] = angle;
         // The sign alternates, so the two positions of a pair sit 100 units apart on opposite
         // sides.
         distance = -distance;
      }

   }

   private int readPoints(Vector3[] points, byte[] data, int offset, int level) {
      if (level == -1) {
         level = 9;
      }

      // The block starts with its byte length, and each point is three 4-byte floats, so 120 bytes
      // give 10 points.
      int byteLength = BufferUtils.readInt(data, offset);
      if (this.pointCount == -1) {
         this.pointCount = byteLength / 12;
      }

      offset += 4;

      for(int i = 0; i < this.pointCount; ++i) {
         points[i].set(BufferUtils.readFloat(data, offset), BufferUtils.readFloat(data, offset + 4) + levelOffsets[level], BufferUtils.readFloat(data, offset + 8));
         points[i].x *= 10.0F;
         points[i].z *= 10.0F;
         points[i].y *= 10.0F;
         offset += 12;
      }

      // Counting the length field lets the caller land just after the block.
      return byteLength + 4;
   }

   public final int load(long id) {
      Chunk chunk = Game.resources.getChunk(id);
      int offset = chunk.offset;
      byte[] data = chunk.data;
      ++offset;
      // Skips one byte, then halves the stored width and scales it by 10 like the points; the +8
      // passes this float and four more bytes.
      this.roadHalfWidth = 0.5F * BufferUtils.readFloat(data, offset);
      this.roadHalfWidth *= 10.0F;
      offset += 8;
      int pointsEnd = offset + this.readPoints(this.vertices, data, offset, AppSettings.scene.trackIndex);
      this.buildOutline(this.vertices);
      this.computeJointFrames(this.vertices);
      // Skips the length-prefixed block after the points to reach the table that ModelParser
      // receives.
      int tableOffset = pointsEnd + (BufferUtils.readInt(data, pointsEnd) + 4);
      this.layers[0] = this.vertices;
      int tableLength = BufferUtils.readInt(data, tableOffset);
      tableOffset += 4;
      ModelParser.getInstance().parse(this.pointCount, data, tableOffset, tableLength);
      this.applyMaterial();
      return 0;
   }

   private void applyMaterial() {
      int level = AppSettings.scene.trackIndex;
      Node root;
      (root = Game.resources.getNode(GameData.levels[level][2])).addChild(Game.resources.loadNode(GameData.levels[level][1]));
      this.renderer.addChild(root);
   }

   public static void resetHalfWidth() {
      // Lets the next buildOutline measure halfWidth again.
      halfWidth = 0.0F;
   }

   public final void release() {
      GameData.renderer.removeNode(this.renderer);
      this.renderer.removeAllChildren();
      // The next readPoints will take its point count from the data again.
      this.pointCount = -1;
   }

   static {
      // The light direction is built once, when the class loads.
      lightDirection = new Vector3D(-2806, 2105, -2118);
      new Effect3D(new Light(lightDirection, 4096, 1536), 0, false, null);
   }
}
