/*
 * Runs the game as an integer state machine: update advances it once per frame and paint draws the
 * current state, and paintState also moves states 4 and 3 on menu results. The start-up path runs
 * 0, 2 (initGame), 4 (language menu), 3 (audio prompt), 15 (initLevel and gameScript), 5 and 6
 * (splash screens while jobs load), then the menu states 8, 10 and 11. States 13 and 26 wait for
 * the loader and bring the scene to full progress before state 9, where updateFrame steps the
 * scene each frame; state 1 exits. The pending flag carries pause and resume requests between
 * pauseGame, update and the audio code. Shared objects live in static fields of AppSettings and
 * GameData and in the Game.jobs runner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Engine extends Game {
    /**
     * Its length sizes the audio manager in initGame, and the same values reappear as one run
     * inside gameScript.
     */
    public static final long[] soundIds = {
        237467760166300L, 237531563898095L, 237595840709453L, 237660884686058L,
        238562829349102L, 237788881968443L, 237853315862053L, 237917023931081L,
        237981349472285L, 238048173223035L, 238112776969978L, 238173334639884L,
        238238713645628L, 238305631747449L, 238369117546329L, 238434955102831L,
        238495545554791L, 238627879700198L, 238689457088178L, 238754159517890L,
        238820230211614L 
    };
    
    public static final int[] musicFlags = {1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    
    /**
     * Loaded by initGame just before it spins jobs.step until the runner reaches phase 2.
     */
    private static final long[] startScript = {-4294967296L, 6574619291585L, 15758520667983L, 21057994471L};
    
    /**
     * Loaded into jobs in state 15, right after initLevel; paintState rewrites element 1 at run
     * time, so this static array's content is not fixed.
     */
    public static final long[] gameScript = {
        -4294967295L, 189727399618567L, 156386403277838L, 24947759451212L,
        -4294967293L, 25128639368450L, 25066093991579L, 25008102905808L,
        26963587802200L, 45176144065270L, 61664924892762L, 78300810531383L,
        88848233890427L, 98954330634943L, 110464648592487L, 127186720741422L,
        139956350259993L, 237467760166300L, 237531563898095L, 237595840709453L,
        237660884686058L, 238562829349102L, 237788881968443L, 237853315862053L,
        237917023931081L, 237981349472285L, 238048173223035L, 238112776969978L,
        238173334639884L, 238238713645628L, 238305631747449L, 238369117546329L,
        238434955102831L, 238495545554791L, 238627879700198L, 238689457088178L,
        238754159517890L, 238820230211614L, 148984109581122L, 152852979646584L,
        153202506780029L, 153538881907320L, 153893370732954L, 154255719479814L,
        154626738684533L, 154974792871733L, 155328743311878L, 155679498274647L,
        156031475535498L, 167983515099026L, 175569000888156L, 181897055722429L,
        25369209549066L, 25426922394178L, 25490609611922L, 25549928541025L,
        25729047984040L, 25791221296088L, 25669400124165L, 25610113221434L,
        25847707624881L, 25907860140865L, 236434972789405L, 237016182177066L,
        237079306767075L, 237145052046840L, 237209134079430L, 237271439907184L,
        237338767111279L, 237403247368105L, 236175990304584L, 236244144890124L,
        236307252985896L, 236372119687634L, 174290123238880L, 236499717210903L,
        236565695032914L, 236627714468289L, 236823248479503L, 236756603180652L,
        236692328237756L, 236112549903349L, 236884821636857L, 236952557707654L,
        -4294967292L, 0L, -4294967292L, 0L, -4294967292L, 0L, -4294967292L, 0L,
        -4294967292L, 0L, -4294967292L, 0L, -4294967292L, 0L, -4294967292L, 0L,
        -4294967292L, 0L, -4294967292L, 0L, -4294967292L, 0L, -4294967292L, 0L,
        -4294967292L, 0L, -4294967292L, 0L, -4294967292L, 0L, -4294967292L, 0L,
        -4294967292L, 0L, -4294967292L, 0L, -4294967292L, 0L, -4294967292L, 0L,
        -4294967292L, 0L, -4294967292L, 0L, -4294967292L, 0L, -4294967292L, 0L,
        -4294967292L, 0L, -4294967292L, 0L, -4294967292L, 0L, -4294967292L, 0L,
        -4294967292L, 0L, -4294967292L, 0L, -4294967292L, 0L, -4294967292L, 0L,
        -4294967292L, 0L, 0L, 0L, -4294967292L, 0L, 0L, 0L,
        -4294967292L, 0L, 0L, 0L, -4294967292L, 0L, 0L, 0L,
        -4294967292L, 0L, 0L, 0L, -4294967292L, 0L, 0L, 0L,
        -4294967292L, 0L, 0L, 0L, -4294967292L, 0L, 0L, 0L,
        -4294967292L, 0L, 0L, 0L, -4294967292L, 0L, 0L, 0L,
        -4294967292L, 0L, 0L, 0L, -4294967292L, 0L, 0L, 0L,
        -4294967292L, 0L, 0L, 0L, -4294967292L, 0L, 0L, 0L,
        -4294967292L, 0L, 0L, 0L, -4294967292L, 0L, 0L, 0L
    };
    
    /**
     * Every value here also appears in gameScript, in the same relative order.
     */
    public static final long[] bonusStageCodes = {
        237016182177066L, 237079306767075L, 237145052046840L, 237209134079430L,
        237271439907184L, 237338767111279L, 237403247368105L, 236175990304584L,
        236307252985896L, 174290123238880L, 236499717210903L, 236565695032914L,
        236627714468289L, 236823248479503L, 236756603180652L, 236692328237756L,
        236112549903349L, 236884821636857L, 236952557707654L 
    };
    
    /**
     * Parallel to splashResourceIds and splashColors and indexed by splashIndex; values are
     * milliseconds compared with System.currentTimeMillis.
     */
    private static final long[] splashDurations = {4000L, 3000L, 3000L, 3000L};
    /**
     * Image ids shown one after another in states 5 and 6; the array length ends the splash
     * sequence.
     */
    private static final long[] splashResourceIds = {25008102905808L, 25066093991579L, 25128639368450L, 24947759451212L};
    /**
     * Background colour filled behind each splash image, one per splash index.
     */
    private static final int[] splashColors = {0xFFFFFF, 0xFFFFFF, 0x000000, 0x000000};
    
    private Image splashImage;
    private int splashX;
    private int splashY;
    private long splashStartTime = 0L;
    /**
     * -1 means no splash has been shown yet, so the next check picks index 0 without waiting on a
     * duration.
     */
    private int splashIndex = -1;
    
    /**
     * Static, so other classes reach them; the constructor sets midlet and initLevel creates
     * sceneView.
     */
    public static GameMidlet midlet;
    public static SceneView sceneView;
    /**
     * Set by initLevel once every per-race object exists and cleared by shutdown after they are
     * freed.
     */
    public static boolean ready;
    
    public Engine(GameMidlet midlet) {
        this.midlet = midlet;
        AppSettings.engine = this;
        // frameLimit is 73, so the next line gives a timeScale of 73 / 1000 = 0.073.
        frameLimit = 73L;
        // The loop makes up slow frames, so each update stands for one frameLimit step in seconds.
        GameData.timeScale = frameLimit / 1000.0F;
        AudioManager.midlet = midlet;
    }
    
    /**
     * Creates the app-wide objects: three tasks in job slots 2 to 4, the scene, the timer, and an
     * audio manager with one slot per soundIds entry. Later states use AppSettings.timer, scene
     * and audio without checks, so update calls this in state 2 before any of them runs.
     */
    private final void initGame() {
        jobs.init(55619, 109, 33398, "segarally");
        jobs.setLimit(5);
        UpdateTask updateTask = new UpdateTask();
        jobs.add(2, updateTask);
        StageLoader loadTask = new StageLoader();
        jobs.add(3, loadTask);
        ResumeTask scriptStep = new ResumeTask();
        jobs.add(4, scriptStep);
        AppSettings.scene = new GameScene();
        AppSettings.scene.init();
        AppSettings.timer = new TimeIndicator();
        AppSettings.timer.init(this, 3, MenuScreen.menuData);
        AppSettings.audio = new AudioManager();
        AppSettings.audio.init(soundIds.length);
        // The start script must be loaded before the loop below can move the runner to phase 2;
        // this method returns only once that phase is reached.
        jobs.loadScript(startScript);
        
        // Block until the loader has finished its start-up phase
        while (jobs.phase != 2) {
            jobs.step();
        }
        
        AppSettings.timer.loadFonts();
    }
    
    /**
     * Creates the per-race objects. The physics attach reads enemies[0] from the scene, so
     * scene.initialize() must run first. ready is set last, so shutdown frees these objects only
     * after all of them were created.
     */
    private final void initLevel() {
        setQuality(2.0F);
        GameData.viewport = Viewport.create();
        GameData.sceneRenderer = new SceneRenderer();
        GameData.renderGroup = new RenderGroup();
        GameData.renderGroup.init();
        GameData.jobQueue = new JobQueue();
        GameData.jobQueue.open(32, 16);
        GameData.cars = new PhysicsWorld();
        GameData.cars.init(13, 32);
        GameData.stageModel = new StageModel();
        GameData.effects = EffectManager.get();
        GameData.effects.init(this);
        AppSettings.scene.initialize();
        GameData.cars.get(AppSettings.scene.enemies[0].index).addListener(EffectScheduler.getInstance());
        sceneView = new SceneView(90.0F);
        AppSettings.timer.chooseMenu();
        ready = true;
    }
    
    /**
     * Moves to state 1, where update sets exitReady. Returning early when already in state 1 keeps
     * a second call from releasing the objects again.
     */
    public final void shutdown() {
        if (state == 1) return;
        
        state = 1;
        setPaused(false);
        clearInput();
        
        // Audio is checked for null before it is reset and dropped.
        if (AppSettings.audio != null) {
            AppSettings.audio.reset();
            AppSettings.audio = null;
        }
        
        AppSettings.timer.close();
        AppSettings.timer = null;
        jobs.setState(1);
        jobs.setState(0);
        AppSettings.scene.release();
        AppSettings.scene = null;
        
        // Per-race objects exist only once initLevel has finished, so they are freed only when
        // ready is true.
        if (ready) {
            GameData.effects.release();
            GameData.effects = null;
            GameData.stageModel = null;
            GameData.cars.destroy();
            GameData.cars = null;
            GameData.jobQueue.close();
            GameData.jobQueue = null;
            GameData.renderGroup.releaseAll();
            GameData.renderGroup = null;
            GameData.sceneRenderer = null;
            GameData.viewport.dispose();
            GameData.viewport = null;
            sceneView = null;
            ready = false;
        }
        
        // The base shutdown runs last, after every object above has been released.
        super.shutdown();
    }
    
    public final void exitApp() {
        midlet.quitApp();
    }
    
    /**
     * resetTimer runs on every call, but only a pending of 0 becomes 1, so repeat calls don't stop
     * audio again. Update states 8 and 9 later see pending 1, open a menu and set pending 2; a
     * pending of 3 makes update restart the music.
     */
    public final void pauseGame() {
        resetTimer();
        if (pending == 0) {
            pending = 1;
            if (AppSettings.audio != null) {
                AppSettings.audio.reset();
                AppSettings.audio.pause();
            }
        }
    }
    
    public final void collectGarbage() {
        System.gc();
    }
    
    /**
     * Effect types 1 to 3 map to the spark, orbit and wander effects; any other type returns null,
     * so callers must handle null.
     */
    public final ParticleBase createEffect(int type, Object param) {
        switch (type) {
            case 1:
                return new SparkEffect(param);
            case 2:
                return new OrbitEffect(param);
            case 3:
                return new WanderEffect(param);
            default:
                return null;
        }
    }
    
    /**
     * Draws from the shared Game.random, so every caller advances the same sequence.
     */
    public static int nextRandom(int max) {
        return random.nextInt(max);
    }
    
    /**
     * Runs one frame in a fixed order: effects get this frame's keys, physics steps, queued jobs
     * run, render groups and scene logic update, and sceneRenderer renders last, after every
     * change for the frame.
     */
    private void updateFrame() {
        // 0x200 is 512, so this tests that bit of releasedKeys; the pause fires only once no key
        // is held, and menu 20 or 22 is chosen by vibration support.
        if ((releasedKeys & 0x200) == 512 && !Game.isKeyDown()) {
            pauseGame();
            state = 10;
            if (AppSettings.audio.vibrationSupported) {
                AppSettings.timer.showMenu(20);
            } else {
                AppSettings.timer.showMenu(22);
            }
        }
        
        GameData.effects.update(GameData.keys);
        GameData.cars.step();
        GameData.jobQueue.run();
        GameData.renderGroup.updateAll();
        AppSettings.scene.tick();
        GameData.sceneRenderer.render();
    }
    
    public final void update() {
        // Keys are read first so updateFrame and the menus see this frame's input.
        GameData.keys = Game.readKeys();
        
        // Once audio exists it is serviced every frame, before the state switch, whatever the
        // state.
        if (AppSettings.audio != null) {
            // pending 3 is consumed once; music resumes only if options[1] is above zero.
            if (Game.pending == 3) {
                Game.pending = 0;
                if (AppSettings.options[1] > 0) {
                    AppSettings.audio.play();
                }
            }
            AppSettings.audio.update();
        }
        
        // States 8, 10 and 11 leave the switch by break and reach timer.update at the end; every
        // other case returns.
        switch (state) {
            case 0:
                // State 0 only waits one frame before state 2 runs initGame.
                state = 2;
                return;
            case 1:
                // While in state 1, each update pauses any remaining scene and sets exitReady.
                if (AppSettings.scene != null) {
                    AppSettings.scene.pause();
                }
                exitReady = true;
                return;
            case 2:
                initGame();
                // After start-up the game is paused and moved to state 4, whose language menu is
                // driven from paintState.
                setPaused(true);
                state = 4;
                fadeTo(32, 0xFFFFFF);
                return;
            case 5:
                // Splashes run while jobs load; once the loader reaches phase 2, state 6 shows the
                // rest.
                if (jobs.phase == 2) {
                    state = 6;
                    return;
                }
                // Advance to the next splash screen once the current one has been shown long enough
                if ((splashIndex == -1 || System.currentTimeMillis() > splashStartTime + splashDurations[splashIndex]) && splashIndex + 1 < splashResourceIds.length) {
                    splashImage = jobs.getImage(splashResourceIds[splashIndex + 1]);
                    // A null image means the resource isn't ready, so splashIndex stays put and
                    // the same index is tried next frame.
                    if (splashImage != null) {
                        splashIndex++;
                        // With devCreditDisabled, landing on index 1 bumps straight to 2 and loads
                        // that image: after splash 0 ends, resource 1 is passed over and resource
                        // 2 is shown.
                        if (AppSettings.devCreditDisabled && (splashIndex == 1 || splashIndex == 2)) {
                            splashIndex++;
                            splashImage = jobs.getImage(splashResourceIds[splashIndex]);
                            if (splashImage == null) return;
                        }
                        // Centres the image; for example a 240-wide screen and a 200-wide image
                        // give splashX = (240 - 200) / 2 = 20.
                        splashX = (getWidth() - splashImage.getWidth()) / 2;
                        splashY = (getHeight() - splashImage.getHeight()) / 2;
                        splashStartTime = System.currentTimeMillis();
                    }
                }
                return;
            case 6:
                // Same timing test as state 5; once the last splash has expired (index 3, and 3 +
                // 1 equals the length 4) the splash ids are preloaded, the image is dropped and
                // menu state 8 begins.
                if (splashIndex == -1 || System.currentTimeMillis() > splashStartTime + splashDurations[splashIndex]) {
                    if (splashIndex + 1 == splashResourceIds.length) {
                        jobs.preload(splashResourceIds);
                        splashImage = null;
                        state = 8;
                        return;
                    }
                    splashImage = jobs.getImage(splashResourceIds[splashIndex + 1]);
                    if (splashImage != null) {
                        splashIndex++;
                        splashX = (getWidth() - splashImage.getWidth()) / 2;
                        splashY = (getHeight() - splashImage.getHeight()) / 2;
                        splashStartTime = System.currentTimeMillis();
                    }
                }
                return;
            case 9:
                // A pause request from pauseGame opens the pause menu (20 or 22) and marks pending
                // 2; otherwise the frame runs.
                if (Game.pending == 1) {
                    state = 10;
                    Game.pending = 2;
                    if (AppSettings.audio.vibrationSupported) {
                        AppSettings.timer.showMenu(20);
                    } else {
                        AppSettings.timer.showMenu(22);
                    }
                } else {
                    updateFrame();
                }
                return;
            case 11:
            case 10:
                break;
            case 8:
                // In menu state 8 a pending pause moves to state 11 with menu 21.
                if (Game.pending == 1) {
                    Game.pending = 2;
                    state = 11;
                    AppSettings.timer.showMenu(21);
                }
                // A sound option above 0 calls playSound(0, -1) on every update while nothing is
                // pending; exactly 0 sets volume 0; a negative value does neither.
                if (AppSettings.options[0] > 0) {
                    if (Game.pending == 0) {
                        AppSettings.audio.playSound(0, -1);
                    }
                } else if (AppSettings.options[0] == 0) {
                    AppSettings.audio.setVolume(0);
                }
                break;
            case 15:
                // Waits until no key is held, then builds the level and loads gameScript before
                // the splash states begin.
                if (!Game.isKeyDown()) {
                    Game.resetTimer();
                    initLevel();
                    jobs.loadScript(gameScript);
                    Game.raceActive = true;
                    state = 5;
                }
                return;
            case 14:
                // Waits for the loader, then returns to menu state 8 behind a fade.
                if (jobs.phase == 2) {
                    state = 8;
                    fadeTo(16, 0xFFFFFF);
                }
                return;
            case 13:
                if (jobs.phase == 2) {
                    state = 26;
                }
                return;
            case 26:
                // advanceStage runs once per update until getProgress reaches 100, spreading the
                // work over frames; then frameCount is reset so paint blanks the first three
                // frames of state 9.
                if (AppSettings.scene.getProgress() < 100) {
                    AppSettings.scene.advanceStage();
                    return;
                }
                AppSettings.timer.onUpdate();
                state = 9;
                frameCount = 0;
                AppSettings.scene.done = false;
                return;
            default:
                return;
        }
        AppSettings.timer.update();
    }
    
    /**
     * Counts blank frames painted on entry to state 9; reset to 0 in state 26.
     */
    private static int frameCount;
    
    public final void paint(Graphics g) {
        paintState(g);
        // drawEffect paints over whatever the current state drew.
        drawEffect(g);
    }

    private void paintState(Graphics g) {
        switch (state) {
            case 1:
                return;
            case 4:
                g.setClip(0, 0, getWidth(), getHeight());
                // A result of 0 leaves through state 1, 1 loads the language and moves to the
                // audio prompt, and any other value keeps state 4 so the menu is drawn again next
                // frame.
                switch (AppSettings.timer.drawLanguageMenu(g, 31, releasedKeys)) {
                    case 0:
                        state = 1;
                        return;
                    case 1:
                        Labels.loadLanguage(174, 145, 158, 159);
                        state = 3;
                        Game.raceActive = true;
                        // Runs before state 15 loads gameScript, so the loaded table carries this
                        // colour.
                        gameScript[1] = Hud.imageIds[TextRenderer.languageIndex];
                        return;
                }
                return;
            case 3:
                g.setClip(0, 0, getWidth(), getHeight());
                int result = AppSettings.timer.drawAudioPrompt(g, releasedKeys);
                // A negative result means no choice yet. Choice 0 turns all three options off; any
                // other choice keeps existing settings unless all three are 0, in which case
                // options 0 and 1 become 50.
                if (result >= 0) {
                    if (result == 0) {
                        AppSettings.options[1] = 0;
                        AppSettings.options[0] = 0;
                        AppSettings.options[2] = 0;
                    } else if (AppSettings.options[0] == 0 && AppSettings.options[1] == 0 && AppSettings.options[2] == 0) {
                        AppSettings.options[0] = 50;
                        AppSettings.options[1] = 50;
                    }
                    state = 15;
                    fadeFrom(16, 0xFFFFFF);
                    return;
                }
                break;
            case 9:
                // Clear the screen for the first few frames before rendering the scene
                if (frameCount < 3) {
                    g.setColor(0);
                    g.fillRect(0, 0, width, height);
                    frameCount++;
                } else {
                    GameData.viewport.render(g, GameData.sceneRenderer);
                    AppSettings.timer.drawMenuItems(g);
                }
                return;
            case 14:
                AppSettings.timer.drawLoading(g, jobs.progress());
                return;
            case 11:
            case 10:
            case 8:
                AppSettings.timer.paint(g);
                return;
            case 26:
                // State 26 fills the second half of the bar: progress 0 draws 50, 100 draws 100,
                // and 60 draws 50 + 30 = 80.
                int overlayWidth = (int)(AppSettings.scene.getProgress() * 0.5F);
                AppSettings.timer.drawLoading(g, 50 + overlayWidth);
                return;
            case 5:
                g.setClip(0, 0, getWidth(), getHeight());
                drawSplash(g);
                // The last flag is true only while splashIndex is -1, 0 or 1.
                AppSettings.timer.drawProgressBar(g, jobs.progress(), true, splashIndex < 2);
                return;
            case 6:
                g.setClip(0, 0, getWidth(), getHeight());
                drawSplash(g);
                break;
            case 13:
                // Half of jobs.progress(), so a progress of 100 draws 50, the point where state 26
                // continues the bar.
                AppSettings.timer.drawLoading(g, jobs.progress() / 2);
                break;
        }
    }
    
    /**
     * Recomputes the centre on every paint, so the image stays centred if the canvas size has
     * changed since it was chosen.
     */
    private void drawSplash(Graphics g) {
        if (splashImage != null) {
            g.setColor(splashColors[splashIndex]);
            g.fillRect(0, 0, getWidth(), getHeight());
            splashX = (getWidth() - splashImage.getWidth()) / 2;
            splashY = (getHeight() - splashImage.getHeight()) / 2;
            g.drawImage(splashImage, splashX, splashY, 0);
        }
    }
}
