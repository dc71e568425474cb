/*
 * Runs a six-car race on top of Difficulty, with index 0 as the player and 1 to 5 as AI cars in
 * every per-car array. initialize builds cars, camera and world, and advanceStage then performs
 * three loading steps whose progress getProgress reports. tick moves AppSettings.state from a 5000
 * ms countdown (0) to racing (1) and through the finish sequence (2). recordPass counts a car's
 * finish-line pass, times laps, eliminates cars in race type 3 and ends the race when the player
 * finishes. finish may rank the cars, and clearRace unloads the race resources once per race.
 */
package unnamed;

public final class GameScene extends Difficulty {
    public ListCamera camera;
    public Track track;
    public CameraPath cameraPath;
    public Enemy[] enemies;
    private ResourceBinding[] bindings;
    public Stage player;
    public Updatable[] updatables;
    private Driver driver;
    private int[] order;
    private boolean finished;
    private Node playerNode;
    public AgentGroup agents;
    public TextureSlot textureSlot;
    /**
     * Scratch buffer of 16 floats shared by all instances; updateCameraMatrix fills it from the
     * camera and copies it to playerNode.
     */
    private static float[] matrix = new float[16];
    public int[] linePasses;
    /**
     * Last lap time per car in ms, the race clock difference between two consecutive line passes;
     * 0 until a lap is timed, and the player's entry is zeroed on every racing tick.
     */
    public long[] elapsedTimes;
    public long[] lastPassTimes;
    public long[] splitTimes;
    public boolean done;
    public long[] raceIds;
    private int stage = 0;
    public boolean[] carFinished;
    /**
     * Value of AppSettings.elapsed when the player finished; state 2 waits until 5000 ms past it
     * before fading.
     */
    private long finishStart;

    public GameScene() {
    }

    /**
     * createCars has to run before createWorld, which hands the player's CarInfo to the agents.
     * With lapsToFinish set to 1, a car finishes on its second line pass, since the first only
     * starts lap counting.
     */
    public final int initialize() {
        this.finished = false;
        super.lapsToFinish = 1;
        this.linePasses = new int[6];
        this.lastPassTimes = new long[6];
        this.splitTimes = new long[6];
        this.elapsedTimes = new long[6];
        this.order = new int[6];

        for(int i = 0; i < 6; ++i) {
            this.order[i] = i;
        }

        this.createCars();
        this.createCamera();
        this.createWorld();
        this.carFinished = new boolean[6];
        return 0;
    }

    public static void setupGlobals() {
        Engine.sceneView.setNode(Game.world.getNode(25369209549066L));
        GameData.renderer.backdrop = Engine.sceneView;
        ModelParser.getInstance();
    }

    /**
     * Car 0 is a Stage serving as both player and enemies[0]; it gets a PlayerController plus a
     * separate Driver kept in driver, which finishRace attaches in place of the controller. Cars 1
     * to 5 each get a Driver and a ResourceBinding that stays inactive until setCarActive turns it
     * on.
     */
    private void createCars() {
        this.enemies = new Enemy[6];
        this.updatables = new Updatable[6];
        this.bindings = new ResourceBinding[6];
        this.enemies[0] = new Stage();
        this.player = (Stage)this.enemies[0];
        this.player.init(null, 0);
        GameData.cars.add(this.player);
        this.updatables[0] = new PlayerController();
        PlayerController.setCar(GameData.cars.get(this.player.index));
        this.driver = new Driver();
        this.driver.setCar(GameData.cars.get(this.player.index));
        this.player.addUpdatable(this.updatables[0]);
        this.bindings[0] = new ResourceBinding();
        this.bindings[0].owner = this.player;
        this.player.addUpdatable(this.bindings[0]);
        GameData.jobQueue.add(this.player);
        GameData.cars.get(this.enemies[0].index).addListener(this.player);

        for(int i = 1; i < 6; ++i) {
            this.enemies[i] = new Enemy();
            this.enemies[i].init(null, i);
            GameData.cars.add(this.enemies[i], false);
            this.updatables[i] = new Driver();
            ((Driver)this.updatables[i]).setCar(GameData.cars.get(this.enemies[i].index));
            this.enemies[i].addUpdatable(this.updatables[i]);
            this.bindings[i] = new ResourceBinding();
            this.bindings[i].owner = this.enemies[i];
            this.bindings[i].active = false;
            this.enemies[i].addUpdatable(this.bindings[i]);
            GameData.jobQueue.add(this.enemies[i]);
            GameData.cars.get(this.enemies[i].index).addListener(this.enemies[i]);
        }
    }

    private void createWorld() {
        this.textureSlot = new TextureSlot();
        this.agents = Sprite3D.create(30, this.textureSlot, 1L, 1L, 45, 0, 67, 22);
        this.agents.initAgents(2, AppSettings.engine, GameData.cars.get(this.player.index));
        EffectManager.get().add(this.agents);
        this.agents.emitting = false;
        // playerNode receives the camera's matrix each racing tick, so the agents placed 20 units
        // along its negative z axis stay fixed relative to the view.
        this.playerNode = new Node();
        this.playerNode.addChild(this.agents.getNode());
        this.agents.getNode().setTranslation(0.0F, 0.0F, -20.0F);
        this.agents.getNode().scale(0.1F, 0.1F, 0.0F);
    }

    private void createCamera() {
        this.camera = new ListCamera();
        this.track = new Track();
        this.cameraPath = new CameraPath();
        this.camera.setProjection((float)Game.width() / (float)Game.height(), 60.0F, 0.004F, 1.0F);
        this.track.init();
        this.track.setLookOffset(0.0F, 70.0F, -100.0F);
        this.track.setOffset(0.0F, 10.0F, 0.0F);
        GameData.renderGroup.add(this.camera);
        this.camera.setFar(1.0F);
        Viewport.set(0, 0, Game.width(), Game.height());
    }

    /**
     * Guarded on camera, so a second call only runs the superclass release.
     */
    public final int release() {
        if (this.camera != null) {
            this.track.release();
            this.track = null;
            this.camera = null;
        }

        return super.release();
    }

    private void updateCameraMatrix() {
        this.camera.getMatrix(matrix);
        this.playerNode.setMatrix(matrix);
    }

    /**
     * Before the phase logic, each AI car i from 1 to 5 gets its level from the distance between
     * CarInfo 0 and CarInfo i.
     */
    public final int tick() {
        CarInfo playerCar = GameData.cars.get(0);

        for(int i = 1; i < 6; ++i) {
            CarInfo otherCar = GameData.cars.get(i);
            this.enemies[i].setLevel(playerCar.distanceTo(otherCar));
        }

        switch(AppSettings.state) {
        case 0:
            // Countdown: while endTime lies ahead the camera path follows the player; once it
            // passes, the race clock starts at startTime and the camera keeps only track as actor,
            // dropping cameraPath.
            AppSettings.remainingTime = AppSettings.endTime - System.currentTimeMillis();
            if (AppSettings.remainingTime > 0L) {
                CameraPath.update(GameData.cars.get(this.enemies[0].index));
            } else {
                AppSettings.startTime = System.currentTimeMillis();
                AppSettings.state = 1;
                this.camera.clearActors();
                this.camera.addActor(this.track);
                AppSettings.remainingTime = 0L;
                Game.message(50, 16777215);
            }
            break;
        case 1:
            this.updateCameraMatrix();
            EffectScheduler.getInstance().removeFinished();
            if (AppSettings.remainingTime > 0L) {
                AppSettings.remainingTime = AppSettings.endTime - System.currentTimeMillis();
            }

            AppSettings.elapsed = System.currentTimeMillis() - AppSettings.startTime;
            this.elapsedTimes[0] = 0L;
            this.updatePositions();
            // Key bit 256 resets the track camera, and the bit is cleared from pressedKeys so one
            // press acts once.
            if ((Game.pressedKeys & 256) == 256) {
                Game.pressedKeys &= 0xfeff;
                this.track.reset();
            }
            break;
        case 2:
            AppSettings.elapsed = System.currentTimeMillis() - AppSettings.startTime;
            // finished marks that the fade started; the block below then waits until no message is
            // shown, hands car 0 back to its PlayerController, runs finish and sets nextScene to
            // 14.
            if (AppSettings.elapsed > this.finishStart + 5000L && !this.finished) {
                Game.fade(16, 0);
                this.finished = true;
            }

            if (this.finished && !Game.isMessageShown()) {
                this.finished = false;
                this.enemies[0].removeUpdatable(this.driver);
                this.enemies[0].addUpdatable(this.updatables[0]);
                this.finish();
                Game.nextScene = 14;
                Game.message(32, 16777215);
            }
        }

        return 0;
    }

    public final void finish() {
        // Ranking runs only after the player finished (state 2) and not in race type 2; audio and
        // all timers stop after the superclass finish.
        if (super.raceType != 2 && AppSettings.state == 2) {
            this.rankCars();
        }

        super.finish();
        AppSettings.audio.reset();
        AppSettings.timer.stopAll();
    }

    public final void clearRace() {
        // done limits this to once per race and is cleared by startIntro. It drops texture slots,
        // the camera and playerNode, then unloads every race resource id that Engine.gameScript
        // does not also list.
        if (!this.done) {
            this.stage = 0;

            int i;
            for(i = 0; i < 6; ++i) {
                super.lapTimes[i] = 0L;
                this.linePasses[i] = 0;
                this.lastPassTimes[i] = 0L;
                this.splitTimes[i] = 0L;
                this.enemies[i].detach();
                Game.world.getNode(GameData.carModels[super.carIds[i]]).setTextureSlot(null);
            }

            Game.world.getNode(GameData.levels[super.trackIndex][2]).setTextureSlot(null);
            ModelParser.getInstance().clear();
            EffectScheduler.getInstance().reset();
            Engine.sceneView.update();
            GameData.renderer.removeCamera(this.camera);
            GameData.stageModel.release();
            GameData.renderer.removeNode(this.playerNode);
            Game.world.getNode(GameData.levels[super.trackIndex][2]).actionTable = null;
            // This is the world's own array, not a copy, so the zeroing below changes
            // Game.world.raceIds in place.
            this.raceIds = Game.world.raceIds;

            // Keep the engine's persistent resources loaded
            for(i = 0; i < this.raceIds.length; ++i) {
                for(int j = 0; j < Engine.gameScript.length; ++j) {
                    if (this.raceIds[i] == Engine.gameScript[j]) {
                        this.raceIds[i] = 0L;
                    }
                }
            }

            Game.world.unload(this.raceIds);
            this.raceIds = null;
            this.done = true;
        }
    }

    private void rankCars() {
        int i;
        // Estimate finish times for cars that have not crossed the line yet
        for(i = 1; i < 6; ++i) {
            if (super.lapTimes[i] == 0L) {
                // Example: 60000 ms elapsed on a 20-checkpoint track at checkpoint 15 gives 3000
                // ms per checkpoint times 5 left. That adds 15000 ms to the player's time. The
                // division is integer division on longs before it becomes a float. A car with no
                // lap timed yet is still on its first lap, timed from the race start.
                if (!this.carFinished[0]) {
                    int checkpoint = GameData.cars.get(i).checkpoint;
                    float timePerCheckpoint;
                    float remaining = (timePerCheckpoint = (this.elapsedTimes[i] != 0L ? this.elapsedTimes[i] : AppSettings.elapsed) / GameData.stageModel.pointCount) * (GameData.stageModel.pointCount - checkpoint);
                    super.lapTimes[i] = super.lapTimes[0] + (long)remaining;
                } else {
                    super.lapTimes[i] = this.elapsedTimes[i] * super.lapsToFinish;
                }
            }
        }

        // Equal times would make the selection below skip a position. Each later match adds 25 ms
        // to the earlier car, for example 90000 becoming 90025, and its checks start again. The
        // cars are taken from the last, so each is made distinct from those after it.
        for(i = 4; i >= 0; --i) {
            for(int j = i + 1; j < 6; ++j) {
                if (super.lapTimes[i] == super.lapTimes[j]) {
                    super.lapTimes[i] += 25L;
                    j = i;
                }
            }
        }

        // Assign positions by repeatedly picking the next smallest time
        int[] carsByPosition = new int[6];
        long best = Long.MAX_VALUE;
        long previous = -1L;
        int position = 0;

        // Each pass takes the smallest time above the previous pick, and the tie step keeps times
        // distinct, so six passes give each car one position. With cars 0, 1 and 2 at 70000, 90000
        // and 80000 and the rest slower, cars 0, 2 and 1 get positions 0, 1 and 2.
        while(position < 6) {
            for(int car = 0; car < 6; ++car) {
                if (super.lapTimes[car] < best && super.lapTimes[car] > previous) {
                    best = super.lapTimes[car];
                    super.positions[car] = position;
                    carsByPosition[position] = car;
                }
            }

            ++position;
            previous = best;
            best = Long.MAX_VALUE;
        }

        // After this, lapTimes[p] holds the time of position p, not of car p; positions keeps the
        // car-to-position map.
        long[] sorted = new long[6];

        for(i = 0; i < 6; ++i) {
            sorted[super.positions[i]] = super.lapTimes[i];
        }

        for(i = 0; i < 6; ++i) {
            super.lapTimes[i] = sorted[i];
        }

        // In race type 3 the cars in the last segmentCount positions are marked finished, looked
        // up through carsByPosition.
        if (super.raceType == 3) {
            for(i = 5; i > 5 - segmentCount(super.segmentStart, super.segmentEnd); --i) {
                this.carFinished[carsByPosition[i]] = true;
            }
        }

        super.finishCounter = segmentCount(super.segmentStart, super.segmentEnd);
    }

    private static long[] buildRaceIds(int track) {
        long[] ids;
        // The track's level ids come first, then car textures 0 and 6 and one fixed id in the
        // three slots appended after them; prepareTrack hands the array to the world.
        int length = (ids = new long[3 + GameData.levels[track].length]).length;
        System.arraycopy(GameData.levels[track], 0, ids, 0, GameData.levels[track].length);
        ids[length - 3] = GameData.carTextures[0];
        ids[length - 2] = GameData.carTextures[6];
        ids[length - 1] = -4294967294L;
        return ids;
    }

    public final int prepareTrack() {
        // laps is trackIndex / 3 in integer division, so track 7 gives 2.
        super.laps = super.trackIndex / 3;
        // The HUD origin is 2 from the left and height minus maxY minus 4 from the top.
        RaceTimerHud.setOrigin(2, Game.height() - RaceTimerHud.maxY - 4);
        long[] ids = buildRaceIds(super.trackIndex);
        Game.world.add(ids);
        return 0;
    }

    public final void setTrack() {
        GameData.stageModel.load(GameData.m_aStageId[super.trackIndex]);
    }

    public final int getProgress() {
        // Integer percent of loading steps done: 0, 33, 66, then 100 once stage reaches 3.
        return this.stage * 100 / 3;
    }

    public final void advanceStage() {
        // Each call runs one step, intro, race then restart; at stage 3 the default case returns
        // before the increment, so further calls do nothing until clearRace sets stage to 0.
        switch(this.stage) {
        case 0:
            this.startIntro();
            break;
        case 1:
            this.startRace();
            break;
        case 2:
            this.startFinish();
            break;
        default:
            return;
        }

        ++this.stage;
    }

    private final void startIntro() {
        // Clearing done lets clearRace run for this race. Enemies 2 and 3 load models here, while
        // 4 and 5 load in startRace.
        StageModel.resetHalfWidth();
        this.done = false;
        this.raceIds = Game.world.raceIds;
        this.enemies[2].loadModel();
        this.enemies[3].loadModel();
        Game.world.getNode(GameData.levels[super.trackIndex][2]).actionTable = Game.world.getActionTable(GameData.levels[super.trackIndex][3]);
    }

    private final void startRace() {
        FlushingRenderer trackRenderer = GameData.stageModel.renderer;
        GameData.renderer.addNode(trackRenderer);
        Engine.sceneView.setFrame(GameData.levels[super.trackIndex][0], 12);
        GameData.renderer.addNode(this.playerNode);
        this.playerNode.visible = true;
        GameData.renderer.addCamera(this.camera);
        GameData.renderer.owner = this.camera;
        this.enemies[4].loadModel();
        this.enemies[5].loadModel();
    }

    private final void startFinish() {
        RaceTimerHud.reset();
        this.restartRace();
    }

    public final void restartRace() {
        // Cars are reset first, then per-car pass counts and lap times are zeroed and the camera
        // gets track and cameraPath for the countdown. State 0 with endTime 5000 ms ahead starts
        // the countdown that tick ends, and positions returns to car order.
        this.resetCars();

        int i;
        for(i = 0; i < 6; ++i) {
            this.linePasses[i] = 0;
            this.elapsedTimes[i] = 0L;
            this.lastPassTimes[i] = 0L;
        }

        this.track.follow(GameData.cars.get(this.enemies[0].index));
        CameraPath.update(GameData.cars.get(this.enemies[0].index));
        this.camera.clearActors();
        this.camera.addActor(this.track);
        this.camera.addActor(this.cameraPath);
        this.track.follow(GameData.cars.get(this.enemies[0].index));
        this.player.enable();
        this.agents.setEmitting(false);
        AppSettings.state = 0;
        AppSettings.endTime = System.currentTimeMillis() + 5000L;
        AppSettings.remainingTime = 5000L;
        AppSettings.bestLap = 0L;
        AppSettings.elapsed = 0L;
        super.finishCounter = 0;

        for(i = 0; i < 6; ++i) {
            this.carFinished[i] = false;
            super.positions[i] = i;
        }

        AppSettings.timer.hud.clear();
        RaceTimerHud.triggerShake();
        GameData.renderer.prepare();
    }

    private void updatePositions() {
        // The player's place is 1 plus the unfinished AI cars ahead: more line passes, or equal
        // passes and a later checkpoint, or the same checkpoint and greater distance. With the
        // player at 3 passes and checkpoint 10, an AI car at 3 passes and checkpoint 12 counts as
        // ahead.
        int playerCheckpoint = PlayerController.car.checkpoint;
        int playerLaps = this.linePasses[0];
        Difficulty.rank = 1;

        for(int i = 1; i < 6; ++i) {
            if (!this.carFinished[i]) {
                if (this.linePasses[i] > playerLaps) {
                    ++Difficulty.rank;
                } else if (this.linePasses[i] == playerLaps) {
                    int checkpoint;
                    if ((checkpoint = ((Driver)this.updatables[i]).state.checkpoint) > playerCheckpoint) {
                        ++Difficulty.rank;
                    } else if (checkpoint == playerCheckpoint && ((Driver)this.updatables[i]).state.distance > PlayerController.car.distance) {
                        ++Difficulty.rank;
                    }
                }
            }
        }

    }

    /**
     * linePasses counts finish-line passes. The first pass only starts lap counting and records no
     * time, so the first lap is measured from the race start.
     */
    public final void recordPass(int car) {
        // A car past lapsToFinish passes has finished, so later passes change nothing.
        if (this.linePasses[car] > super.lapsToFinish) {
            return;
        }

        ++this.linePasses[car];
        if (this.linePasses[car] == 1) {
            return;
        }

        if (super.raceType == 3) {
            // The last car to complete this lap is eliminated
            boolean isLast = true;

            // A car is last when no unfinished car has fewer passes than it after this increment.
            // Its time becomes Long.MAX_VALUE minus the elimination count, so the first car out
            // (MAX_VALUE - 1) ranks below the second (MAX_VALUE - 2).
            for(int i = 0; i < 6; ++i) {
                if (!this.carFinished[i] && this.linePasses[i] < this.linePasses[car]) {
                    isLast = false;
                    break;
                }
            }

            if (isLast) {
                ++super.finishCounter;
                this.linePasses[car] = super.lapsToFinish;
                this.carFinished[car] = true;
                super.lapTimes[car] = Long.MAX_VALUE - super.finishCounter;
                if (car == 0) {
                    this.finishRace();
                    return;
                }

                this.enemies[car].node.visible = false;
                this.setCarActive(car, false);
                return;
            }
        }

        // Example: a first pass at 3000 ms is only counted, and a second at 45000 ms gives a 45000
        // ms lap.
        this.elapsedTimes[car] = AppSettings.elapsed - this.lastPassTimes[car];
        this.lastPassTimes[car] = AppSettings.elapsed;
        if (car == 0) {
            // bestLap 0 means no lap yet, so the first timed lap becomes best; a new best flashes
            // the HUD until 4000 ms of race clock later.
            if (this.elapsedTimes[car] < AppSettings.bestLap || AppSettings.bestLap == 0L) {
                AppSettings.bestLap = this.elapsedTimes[car];
                AppSettings.timer.hud.flashUntil = AppSettings.elapsed + 4000L;
                AppSettings.timer.hud.flashing = true;
            }

            AppSettings.scene.saveLapTime(super.trackIndex, this.elapsedTimes[car]);
            RaceTimerHud.setBestTime(this.elapsedTimes[car]);
        }

        // After lapsToFinish timed laps the car's finish time is the current race clock; the
        // player's finish also ends the race.
        if (this.linePasses[car] > super.lapsToFinish) {
            super.lapTimes[car] = AppSettings.elapsed;
            if (car == 0) {
                this.finishRace();
            }
        }

    }

    private void finishRace() {
        // Control of car 0 passes from the PlayerController to driver, and state 2 starts the
        // finish sequence in tick. The win sound plays at rank 1, or, in mode 2 or race type 2,
        // when playerLeads is set.
        this.enemies[0].removeUpdatable(this.updatables[0]);
        GameData.cars.get(this.enemies[0].index).penalty = 0.0F;
        boolean shared = super.mode != 2 && super.raceType != 2 ? false : true;
        if (!shared && Difficulty.rank == 1 || shared && super.playerLeads) {
            AppSettings.audio.playOnce(13);
        }

        this.enemies[0].removeUpdatable(this.driver);
        this.finishStart = AppSettings.elapsed;
        Game.message(32, 16777215);
        this.track.activate();
        this.enemies[0].addUpdatable(this.driver);
        AppSettings.state = 2;
    }

    private void setCarActive(int car, boolean active) {
        this.enemies[car].active = active;
        GameData.cars.get(this.enemies[car].index).active = active;
        this.bindings[car].active = active;
    }

    private void updateCars() {
        int i;
        // AI cars are set up except in mode 2 and in mode 1 with race type 2, where all five are
        // deactivated instead. Car id 6 takes its texture from the level's first entry rather than
        // the car texture table.
        if (super.mode != 2 && (super.mode != 1 || super.raceType != 2)) {
            for(i = 1; i < 6; ++i) {
                Node model = Game.world.getNode(GameData.carModels[super.carIds[i]]);
                if (super.carIds[i] == 6) {
                    model.setTextureSlot(Game.world.getTexture(GameData.levels[AppSettings.scene.trackIndex][0]));
                } else {
                    model.setTextureSlot(Game.world.getTexture(GameData.carTextures[super.carIds[i]]));
                }

                this.enemies[i].setModel(model, i);
                if (super.raceType == 1 && super.carIds[i] == super.playerId) {
                    this.enemies[i].startEffect();
                }

                GameData.cars.get(this.enemies[i].index).setSpeed(StageModel.pairDistance[i], StageModel.speedCap[i]);
                GameData.cars.get(this.enemies[i].index).setId(super.carIds[i]);
                ((Driver)this.updatables[i]).plan();
                GameData.cars.get(this.enemies[i].index).reset();
                this.enemies[i].update();
                // Starting checkpoint is pointCount - 2 - i / 2; with 20 points car 1 gets 18,
                // cars 2 and 3 get 17, cars 4 and 5 get 16.
                GameData.cars.get(this.enemies[i].index).checkpoint = GameData.stageModel.pointCount - 2 - i / 2;
                this.setCarActive(i, true);
            }

        } else {
            for(i = 1; i < 6; ++i) {
                this.setCarActive(i, false);
            }

        }
    }

    private void placePlayer() {
        // The player is set up like an AI car, but its Driver only plans; then the Driver is
        // detached and the PlayerController is removed and added again.
        Node model = Game.world.getNode(GameData.carModels[super.carIds[0]]);
        if (super.carIds[0] == 6) {
            model.setTextureSlot(Game.world.getTexture(GameData.levels[AppSettings.scene.trackIndex][0]));
        } else {
            model.setTextureSlot(Game.world.getTexture(GameData.carTextures[super.carIds[0]]));
        }

        this.enemies[0].setModel(model, 0);
        GameData.cars.get(this.enemies[0].index).setSpeed(StageModel.pairDistance[0], StageModel.speedCap[0]);
        GameData.cars.get(this.enemies[0].index).setId(super.carIds[0]);
        this.driver.plan();
        this.player.update();
        this.enemies[0].removeUpdatable(this.driver);
        this.enemies[0].removeUpdatable(this.updatables[0]);
        this.enemies[0].addUpdatable(this.updatables[0]);
        ((PlayerController)this.updatables[0]).prepare();
        GameData.cars.get(this.enemies[0].index).reset();
        this.setCarActive(0, true);
    }

    private void resetCars() {
        for(int i = 0; i < 6; ++i) {
            this.enemies[i].detach();
        }

        this.placePlayer();
        this.updateCars();
    }
}
