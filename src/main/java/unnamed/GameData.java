/*
 * Holds the game's shared static state and constant tables: the running subsystems, this frame's
 * keys and time scale, ids for stages, cars, textures and levels, per-car values and cup targets.
 * The subsystem fields start null, except renderer, which is built when the class loads. Tables
 * that hold one entry per car or per stage share a length: carModels, carTextures and
 * m_aCarInfoAry have seven entries each, and m_aStageId and levels have nine each.
 */
package unnamed;

public final class GameData extends AppSettings {
    public static final int[] soundSlots = {0, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    public static JobQueue jobQueue;
    public static Viewport viewport;
    public static SceneRenderer sceneRenderer;
    public static PhysicsWorld cars;
    public static StageModel stageModel;
    public static EffectManager effects;
    public static RenderGroup renderGroup;
    /**
     * Built when the class loads, so SceneRenderer can take it as the default drawable before any
     * other subsystem exists.
     */
    public static SceneManager renderer = new SceneManager();
    public static float timeScale;
    /** The keys Game.readKeys gave this frame. */
    public static int keys;

    public static final int[] palette = {
        0x1842B6, 0x9ECEF2, 0x1642B6
    };
    /**
     * TimeIndicator.getEntry uses the type it is given as the index here, so that type must be 0
     * to 8.
     */
    public static final long[] m_aStageId = {
        26963587802200L, 45176144065270L, 61664924892762L,
        78300810531383L, 88848233890427L, 98954330634943L,
        110464648592487L, 127186720741422L, 139956350259993L
    };

    /**
     * Seven ids, the same count as the rows of m_aCarInfoAry.
     */
    public static final long[] carModels = {
        25549928541025L, 25669400124165L, 25490609611922L,
        25610113221434L, 25426922394178L, 25729047984040L,
        25791221296088L
    };

    /**
     * Seven entries, the same length as carModels. The first six are identical and the last is
     * 0.
     */
    public static final long[] carTextures = {
        25907860140865L, 25907860140865L, 25907860140865L,
        25907860140865L, 25907860140865L, 25907860140865L, 0L
    };

    /**
     * Nine rows of four ids, with one group for each three rows. Rows in the same group share
     * their first two ids, and five rows end in 0.
     */
    public static final long[][] levels = {
        { 25187417020912L, 26767588253238L, 25968201564184L, 26030689422077L },
        { 25187417020912L, 26767588253238L, 26087779247285L, 26151469242961L },
        { 25187417020912L, 26767588253238L, 26208203302967L, 26269635473812L },
        { 25246942789966L, 26831990999707L, 26329482759624L, 0L },
        { 25246942789966L, 26831990999707L, 26390525079716L, 0L },
        { 25246942789966L, 26831990999707L, 26451504906133L, 0L },
        { 25307289494238L, 26896267310528L, 26512734484847L, 0L },
        { 25307289494238L, 26896267310528L, 26577047573358L, 26639699785746L },
        { 25307289494238L, 26896267310528L, 26704381238223L, 0L }
    };

    /**
     * Seven rows of nine floats, and the fourth value is 1.23 in every row.
     */
    public static final float[][] m_aCarInfoAry = {
        { 49.9F, 23.6F, 19.2F, 1.23F, 0.6F, 80.0F, 0.004F, 1.0F, 53.64F },
        { 49.9F, 22.5F, 21.1F, 1.23F, 0.725F, 75.0F, 0.0033333334F, 1.0F, 53.64F },
        { 49.9F, 23.6F, 19.2F, 1.23F, 0.5F, 55.0F, 0.004F, 1.35F, 67.05F },
        { 51.5F, 22.2F, 21.1F, 1.23F, 0.3F, 65.0F, 0.004F, 1.5F, 67.05F },
        { 45.3F, 22.6F, 18.1F, 1.23F, 0.25F, 35.0F, 0.006666667F, 0.7F, 71.52F },
        { 45.6F, 22.8F, 19.8F, 1.23F, 0.2F, 30.0F, 0.009090909F, 0.7F, 71.52F },
        { 49.0F, 24.1F, 17.9F, 1.23F, 0.2F, 23.0F, 0.010526316F, 3.0F, 75.99F }
    };

    /**
     * These three values are also the leading values of the first row in each cupTargets group: 0,
     * 18 and 96.
     */
    public static final int[] levelTargets = {
        0, 18, 96
    };

    /**
     * Three groups with 3, 5 and 7 rows. Each row has three leading values followed by one to
     * three triples, so rows are 6, 9 or 12 long. Leading values include the levelTargets entries
     * 0, 18 and 96.
     */
    public static final int[][][] cupTargets = {
        { {   0, 107, 122, 0, 0, 2, 1, 0, 2 }, {   0, 108, 123, 3, 3, 3 },
          {  18, 109, 124, 1, 1, 2, 3, 1, 2 } },
        { {  18, 110, 122, 4, 0, 2, 0, 0, 2, 3, 0, 2 },
          {  48, 111, 124, 2, 1, 2, 4, 1, 2, 6, 1, 2 },
          {  18, 112, 122, 5, 0, 2, 7, 0, 2, 3, 0, 2 },
          {  18, 113, 123, 6, 3, 3, 2, 3, 3 },
          {  96, 114, 124, 0, 1, 2, 5, 1, 2, 7, 1, 2 } },
        { {  96, 115, 122, 8, 0, 2, 4, 0, 2, 2, 0, 2 },
          { 134, 116, 124, 6, 1, 2, 1, 1, 2, 3, 1, 2 },
          {  96, 117, 125, 6, 0, 2, 8, 0, 2, 1, 3, 3 },
          {  96, 118, 123, 4, 3, 3, 0, 3, 3, 7, 3, 3 },
          { 188, 119, 123, 8, 3, 5 },
          { 214, 120, 124, 2, 1, 3, 5, 1, 3, 8, 1, 3 },
          { 350, 121, 125, 2, 0, 3, 7, 0, 4, 5, 3, 5 } }
    };

}
