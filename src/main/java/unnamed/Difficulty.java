package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The race session GameScene runs on: the mode, race and cup picked in the menus, the standings,
 * and the records, unlocks and settings kept in the one record store. Cups come from
 * GameData.cupTargets (target score, name label, reward label, then track, race type and
 * laps triples), level targets from GameData.levelTargets.
 */
public abstract class Difficulty {
    /** Player's place in the running race, 1 = leading. */
    public static int rank;
    /** Standings row of the player. */
    public static int playerSlot;
    /** Per track, the race type of each cup race held on it. */
    public static final int[][] trackIcons = new int[9][];
    private static final String STORE = "records";
    // Records, kept in the record store.
    private static int characterMask;
    private static int trackMask;
    private static int levelMask;
    private static final int[] cupMasks = new int[3];
    private static final long[] bestLaps = new long[9];
    /** Time trial records per track and laps (1..5, menu 65). */
    private static final long[][] bestTimes = new long[9][5];
    private static final int[][] cupScores = new int[3][7];
    private static final int[][] cupMedals = new int[3][7];
    // The cup run in progress: level, cup, races done, character, car and points per slot.
    private static int savedLevel;
    private static int savedCup;
    private static int savedRace;
    private static int savedCharacter;
    private static int savedCar;
    private static final int[] savedPoints = new int[6];

    /** -1 none, 0 quick race, 1 cup, 2 time trial on a chosen track. */
    public int mode = -1;
    /** 0 race, 1 rival race, 2 time trial, 3 elimination. */
    public int raceType;
    public int trackIndex;
    /** Cup level 0..2. */
    public int level;
    /** Character per car slot; slot 0 is the player. */
    public int[] carIds = new int[6];
    public int carIndex;
    public int playerId;
    public boolean playerLeads;
    public int playerCharacter;
    public int rivalCharacter = -1;
    public int championship;
    public int selectedCup;
    public int raceIndex;
    public int trialLaps;
    public int lapsToFinish;
    public int laps;
    public long[] lapTimes = new long[6];
    public int[] positions = new int[6];
    public int segmentStart;
    public int segmentEnd;
    public int finishCounter;
    /** Rows of character and time or points. */
    public long[][] standings = new long[6][2];
    /** 1 while the standings are the cup table (points), 0 for a race's result (times). */
    public int showPoints;
    public int eliminatedCount;
    public int unlockedCharacter = -1;
    public int unlockedTrack = -1;
    public int unlockedLevel = -1;
    public boolean newRecord;
    public boolean cupCompleted;
    public boolean carChosen;
    public int bestMedal = -1;
    private int[] cupPoints = new int[6];
    private boolean raceLoaded;
    private int loadedTrack;

    static {
        for (int track = 0; track < trackIcons.length; ++track) {
            int[] types = new int[16];
            int count = 0;
            for (int lv = 0; lv < GameData.cupTargets.length; ++lv) {
                for (int cup = 0; cup < GameData.cupTargets[lv].length; ++cup) {
                    int[] row = GameData.cupTargets[lv][cup];
                    for (int i = 3; i < row.length; i += 3) {
                        if (row[i] == track) {
                            types[count++] = row[i + 1];
                        }
                    }
                }
            }

            trackIcons[track] = new int[count];
            System.arraycopy(types, 0, trackIcons[track], 0, count);
        }
    }

    public abstract int prepareTrack();

    public abstract void clearRace();

    public abstract void restartRace();

    /**
     * Runs once at start: first-start settings and unlocks, then whatever the record store holds.
     */
    public void init() {
        AppSettings.session = (GameScene) this;
        AppSettings.options = new int[14];
        AppSettings.options[3] = 1;
        for (int i = 6; i <= 12; ++i) {
            AppSettings.options[i] = 1;
        }

        this.resetAll();
        clearRecords();
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < AppSettings.options.length; ++i) {
                    AppSettings.options[i] = in.readInt();
                }

                characterMask = in.readInt();
                trackMask = in.readInt();
                levelMask = in.readInt();
                for (int lv = 0; lv < 3; ++lv) {
                    cupMasks[lv] = in.readInt();
                    for (int cup = 0; cup < 7; ++cup) {
                        cupScores[lv][cup] = in.readInt();
                        cupMedals[lv][cup] = in.readInt();
                    }
                }

                for (int track = 0; track < 9; ++track) {
                    bestLaps[track] = in.readLong();
                    for (int laps = 0; laps < 5; ++laps) {
                        bestTimes[track][laps] = in.readLong();
                    }
                }

                savedLevel = in.readInt();
                savedCup = in.readInt();
                savedRace = in.readInt();
                savedCharacter = in.readInt();
                savedCar = in.readInt();
                for (int i = 0; i < 6; ++i) {
                    savedPoints[i] = in.readInt();
                }
            }

            store.closeRecordStore();
        } catch (Exception e) {
            // An unreadable store leaves the first-start values.
        }
    }

    public static void save() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < AppSettings.options.length; ++i) {
            out.writeInt(AppSettings.options[i]);
        }

        out.writeInt(characterMask);
        out.writeInt(trackMask);
        out.writeInt(levelMask);
        for (int lv = 0; lv < 3; ++lv) {
            out.writeInt(cupMasks[lv]);
            for (int cup = 0; cup < 7; ++cup) {
                out.writeInt(cupScores[lv][cup]);
                out.writeInt(cupMedals[lv][cup]);
            }
        }

        for (int track = 0; track < 9; ++track) {
            out.writeLong(bestLaps[track]);
            for (int laps = 0; laps < 5; ++laps) {
                out.writeLong(bestTimes[track][laps]);
            }
        }

        out.writeInt(savedLevel);
        out.writeInt(savedCup);
        out.writeInt(savedRace);
        out.writeInt(savedCharacter);
        out.writeInt(savedCar);
        for (int i = 0; i < 6; ++i) {
            out.writeInt(savedPoints[i]);
        }

        byte[] data = bytes.toByteArray();
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Engine calls this every frame while the program is ending (state 1), so what the player
     * achieved is written before the MIDlet goes.
     */
    public void pause() {
        try {
            save();
        } catch (IOException e) {
        }
    }

    public int release() {
        this.pause();
        return 0;
    }

    /**
     * Best laps, best times, cup scores, medals and the saved cup run.
     */
    public static void clearRecords() {
        for (int i = 0; i < 9; ++i) {
            bestLaps[i] = 0L;
            bestTimes[i] = new long[5];
        }

        for (int lv = 0; lv < 3; ++lv) {
            for (int cup = 0; cup < 7; ++cup) {
                cupScores[lv][cup] = 0;
                cupMedals[lv][cup] = -1;
            }
        }

        savedRace = 0;
        savedCharacter = -1;
    }

    /**
     * Back to the first-start locks: character 0, track 0, and the levels and cups a score of 0
     * reaches.
     */
    public void resetAll() {
        characterMask = 1;
        trackMask = 1;
        levelMask = 0;
        for (int lv = 0; lv < 3; ++lv) {
            cupMasks[lv] = 0;
        }

        this.unlockByScore(0);
        this.unlockedCharacter = -1;
        this.unlockedTrack = -1;
        this.unlockedLevel = -1;
    }

    private void unlockByScore(int score) {
        for (int lv = 0; lv < GameData.cupTargets.length; ++lv) {
            if (isLevelLocked(lv) && score >= GameData.levelTargets[lv]) {
                levelMask |= 1 << lv;
                this.unlockedLevel = lv;
            }

            for (int cup = 0; cup < GameData.cupTargets[lv].length; ++cup) {
                if (score >= GameData.cupTargets[lv][cup][0]) {
                    cupMasks[lv] |= 1 << cup;
                }
            }
        }
    }

    public void unlockCharacters() {
        characterMask = -1;
    }

    public void unlockTracks() {
        trackMask = -1;
    }

    public void unlockCups() {
        levelMask = -1;
        for (int lv = 0; lv < 3; ++lv) {
            cupMasks[lv] = -1;
        }
    }

    public boolean isCharacterLocked(int character) {
        return (characterMask & 1 << character) == 0;
    }

    public boolean isTrackLocked(int track) {
        return (trackMask & 1 << track) == 0;
    }

    public boolean isLevelLocked(int level) {
        return (levelMask & 1 << level) == 0;
    }

    public boolean isCupLocked(int cup) {
        return isLevelLocked(this.level) || (cupMasks[this.level] & 1 << cup) == 0;
    }

    /**
     * A locked character can be won in the selected cup when it is that cup's reward.
     */
    public boolean canUnlockCharacter(int character) {
        return isCharacterLocked(character) && this.getRewardCharacter(this.selectedCup) == character;
    }

    /**
     * The cups of a level reward, in turn, the characters whose class (byte 4) is that level.
     */
    public int getRewardCharacter(int cup) {
        int count = 0;
        for (int c = 0; c < AppSettings.characterData.length; ++c) {
            if (AppSettings.characterData[c][4] == this.level) {
                ++count;
            }
        }

        int index = cup % count;
        int c = 0;
        while (AppSettings.characterData[c][4] != this.level || index-- > 0) {
            ++c;
        }

        return c;
    }

    public int getRewardLabel(int cup) {
        return GameData.cupTargets[this.level][cup][2];
    }

    public int getCupLabel(int cup) {
        return GameData.cupTargets[this.level][cup][1];
    }

    public int getRaceCount(int cup) {
        return (GameData.cupTargets[this.level][cup].length - 3) / 3;
    }

    public int getTrack(int cup, int race) {
        return GameData.cupTargets[this.level][cup][3 + race * 3];
    }

    public int getRaceTypeOf(int cup, int race) {
        return GameData.cupTargets[this.level][cup][4 + race * 3];
    }

    public int getLaps(int cup, int race) {
        return GameData.cupTargets[this.level][cup][5 + race * 3];
    }

    public static int getTrackLabel(int track) {
        return AppSettings.indexMap[(track << 1) + 1];
    }

    /** Race points: 10 for a win, 2 fewer for each place behind. */
    private static int points(int position) {
        return (5 - position) << 1;
    }

    private static int cupMax(int level, int cup) {
        return points(0) * ((GameData.cupTargets[level][cup].length - 3) / 3);
    }

    public int getCupScore(int cup) {
        return cupScores[this.level][cup];
    }

    public int getCupMax(int cup) {
        return cupMax(this.level, cup);
    }

    public int getCupMedal(int cup) {
        return cupMedals[this.level][cup];
    }

    public int getLevelScore(int level) {
        int score = 0;
        for (int cup = 0; cup < GameData.cupTargets[level].length; ++cup) {
            score += cupScores[level][cup];
        }

        return score;
    }

    public int getLevelMax(int level) {
        int max = 0;
        for (int cup = 0; cup < GameData.cupTargets[level].length; ++cup) {
            max += cupMax(level, cup);
        }

        return max;
    }

    public int getTotalScore() {
        return getLevelScore(0) + getLevelScore(1) + getLevelScore(2);
    }

    public int getTotalMax() {
        return getLevelMax(0) + getLevelMax(1) + getLevelMax(2);
    }

    /** Place of the player in the last standings, 1-based. */
    public int getFinishPosition() {
        return playerSlot + 1;
    }

    /** Gold (2) for first, silver (1) for second, bronze (0) for third, else none (-1). */
    public int getMedal(int cup, int position) {
        return position <= 3 ? 3 - position : -1;
    }

    public static int segmentCount(int start, int end) {
        return end - start;
    }

    /** Races done in the saved run of this cup. */
    public int getRacesDone(int cup) {
        return savedCharacter >= 0 && savedLevel == this.level && savedCup == cup ? savedRace : 0;
    }

    public int getSavedRace() {
        return this.getRacesDone(this.selectedCup);
    }

    public boolean hasSavedCup() {
        return savedRace > 0;
    }

    public void startCup(int level, int cup) {
        this.level = level;
        this.selectedCup = cup;
        this.raceIndex = 0;
        this.cupCompleted = false;
        this.carChosen = false;
        this.bestMedal = cupMedals[level][cup];
        for (int i = 0; i < 6; ++i) {
            this.cupPoints[i] = 0;
        }
    }

    public void resumeCup() {
        this.playerCharacter = savedCharacter;
        this.carIndex = savedCar;
        this.carChosen = true;
        this.cupCompleted = false;
        this.bestMedal = cupMedals[this.level][this.selectedCup];
        System.arraycopy(savedPoints, 0, this.cupPoints, 0, 6);
        this.applyCharacter();
    }

    /** Drops the saved run of the cup being restarted. */
    public void clearCup() {
        savedRace = 0;
    }

    public void clearCharacter() {
        savedCharacter = -1;
        this.playerCharacter = 0;
        this.carIndex = 0;
        this.carChosen = false;
    }

    public void clearTrack() {
        savedRace = 0;
        this.trackIndex = 0;
    }

    /**
     * Slot 0 gets the player's character and slots 1..5 the characters after it in turn. The
     * opponents are held to the top speed of the fastest character open on reaching the cup level
     * (class below it, class 0 at level 0), less 2 % a slot and 2 % for each level below 2.
     */
    public void applyCharacter() {
        float top = 0.0F;
        for (int c = 0; c < AppSettings.characterData.length; ++c) {
            if (AppSettings.characterData[c][4] < Math.max(this.level, 1)) {
                top = Math.max(top, GameData.m_aCarInfoAry[c][8]);
            }
        }

        for (int i = 0; i < 6; ++i) {
            this.carIds[i] = (this.playerCharacter + i) % AppSettings.characterData.length;
            StageModel.speedCap[i] = i == 0 ? 1.0F : Math.min(1.0F, top * (1.0F - 0.02F * (i + 2 - this.level)) / GameData.m_aCarInfoAry[this.carIds[i]][8]);
        }
    }

    /**
     * Picks the race the mode calls for: the cup's current race, or a race (quick race) or time
     * trial (laps chosen in menu 65) on the current track. A quick race runs the laps of the
     * track's first cup race.
     */
    public void resetRace() {
        if (this.mode == 1) {
            this.trackIndex = this.getTrack(this.selectedCup, this.raceIndex);
            this.raceType = this.getRaceTypeOf(this.selectedCup, this.raceIndex);
            this.lapsToFinish = this.getLaps(this.selectedCup, this.raceIndex);
        } else if (this.mode == 2) {
            this.raceType = 2;
            this.lapsToFinish = this.trialLaps;
        } else {
            this.raceType = 0;
            for (int lv = GameData.cupTargets.length - 1; lv >= 0; --lv) {
                for (int cup = GameData.cupTargets[lv].length - 1; cup >= 0; --cup) {
                    int[] row = GameData.cupTargets[lv][cup];
                    for (int i = row.length - 3; i >= 3; i -= 3) {
                        if (row[i] == this.trackIndex) {
                            this.lapsToFinish = row[i + 2];
                        }
                    }
                }
            }
        }
    }

    /**
     * Frees the previous race and sets the number of eliminations the race type decides.
     */
    public void setupRace() {
        this.abort();
        this.playerLeads = false;
        this.segmentStart = 0;
        this.segmentEnd = this.raceType == 3 ? this.lapsToFinish : 0;
    }

    /**
     * The last step of the race's load script (UpdateTask), once the track's resources are in:
     * the backdrop, the track, and the meshes of the first two cars; advanceStage loads the rest.
     */
    public void update() {
        GameScene scene = (GameScene) this;
        GameScene.setupGlobals();
        scene.setTrack();
        scene.enemies[0].loadModel();
        scene.enemies[1].loadModel();
    }

    public void loadTrack() {
        this.raceLoaded = true;
        this.loadedTrack = this.trackIndex;
        // The track itself is built by UpdateTask, the last step of the load script this starts.
        this.prepareTrack();
    }

    /**
     * In a rival race the opponent in slot 1 is the rival, marked on the track (playerId, which
     * GameScene compares with each opponent's character) and in the standings. No two cars share
     * a character: a character's model node is one node.
     */
    public void placeRacers() {
        this.applyCharacter();
        this.rivalCharacter = this.playerId = this.raceType == 1 ? this.carIds[1] : -1;
    }

    /** Frees the loaded race, if any. */
    public void abort() {
        if (this.raceLoaded) {
            this.raceLoaded = false;
            // Freed on the track it was loaded for: the menus pick the next track before this.
            int track = this.trackIndex;
            this.trackIndex = this.loadedTrack;
            this.clearRace();
            this.trackIndex = track;
        }
    }

    public void retryRace() {
        for (int i = 0; i < 6; ++i) {
            this.lapTimes[i] = 0L;
        }

        this.playerLeads = false;
        this.restartRace();
    }

    /**
     * Keeps the best lap per track; a new best lap puts the player in the lead of a time trial.
     */
    public void saveLapTime(int track, long time) {
        if (bestLaps[track] == 0L || time < bestLaps[track]) {
            bestLaps[track] = time;
            this.playerLeads = true;
        }
    }

    /**
     * The race is over: fills the standings (lapTimes is by position once ranked), keeps a time
     * trial record and opens the result screen, whose command goes on to the cup (-38) or back to
     * the root menu (-20).
     */
    public void finish() {
        this.eliminatedCount = this.finishCounter;
        this.showPoints = 0;
        playerSlot = this.positions[0];
        for (int i = 0; i < 6; ++i) {
            this.standings[this.positions[i]][0] = this.carIds[i];
            this.standings[i][1] = this.lapTimes[i];
        }

        long[] records = bestTimes[this.trackIndex];
        int laps = this.lapsToFinish - 1;
        if (this.raceType == 2 && (records[laps] == 0L || this.lapTimes[0] < records[laps])) {
            records[laps] = this.lapTimes[0];
            this.newRecord = true;
        }

        AppSettings.bestTime = records[laps];
        AppSettings.timer.onReset();
        AppSettings.timer.setItem(true, 20, this.mode == 1 ? -38 : -20);
    }

    /**
     * Adds the race's points to the cup run and turns the standings into the cup table.
     */
    public void finishCup() {
        for (int i = 0; i < 6; ++i) {
            this.cupPoints[i] += points(this.positions[i]);
        }

        ++this.raceIndex;
        this.cupCompleted = this.raceIndex >= this.getRaceCount(this.selectedCup);
        this.showPoints = 1;
        this.eliminatedCount = 0;
        boolean[] placed = new boolean[6];
        for (int row = 0; row < 6; ++row) {
            int best = -1;
            for (int i = 0; i < 6; ++i) {
                if (!placed[i] && (best < 0 || this.cupPoints[i] > this.cupPoints[best])) {
                    best = i;
                }
            }

            placed[best] = true;
            this.standings[row][0] = this.carIds[best];
            this.standings[row][1] = this.cupPoints[best];
            if (best == 0) {
                playerSlot = row;
            }
        }
    }

    /**
     * An unfinished cup keeps its run for resuming. A finished one keeps its best score and medal,
     * unlocks its tracks, its reward character when won, and the levels and cups the total score
     * reaches.
     */
    public void awardCup() {
        if (!this.cupCompleted) {
            savedLevel = this.level;
            savedCup = this.selectedCup;
            savedRace = this.raceIndex;
            savedCharacter = this.playerCharacter;
            savedCar = this.carIndex;
            System.arraycopy(this.cupPoints, 0, savedPoints, 0, 6);
            return;
        }

        savedRace = 0;
        this.bestMedal = cupMedals[this.level][this.selectedCup];
        int medal = this.getMedal(this.selectedCup, this.getFinishPosition());
        if (medal > this.bestMedal) {
            cupMedals[this.level][this.selectedCup] = medal;
        }

        if (this.cupPoints[0] > cupScores[this.level][this.selectedCup]) {
            cupScores[this.level][this.selectedCup] = this.cupPoints[0];
        }

        for (int race = 0; race < this.getRaceCount(this.selectedCup); ++race) {
            int track = this.getTrack(this.selectedCup, race);
            if (isTrackLocked(track)) {
                trackMask |= 1 << track;
                this.unlockedTrack = track;
            }
        }

        int character = this.getRewardCharacter(this.selectedCup);
        if (playerSlot == 0 && isCharacterLocked(character)) {
            characterMask |= 1 << character;
            this.unlockedCharacter = character;
        }

        this.unlockByScore(this.getTotalScore());
    }

    /**
     * Leaving a quick race or time trial for the root menu: the records are kept as they were
     * made, and the race is freed.
     */
    public void saveProgress() {
        this.abort();
    }
}
