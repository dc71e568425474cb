package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * hitTime starts 5000 ms in the past, so no frame shows until the first event arrives.
 */
public final class Hud extends RaceTimerHud implements EventListener {
    /**
     * 이미지 ID 배열. 각 이미지별 고유한 리소스 ID
     */
    public static final long[] imageIds = {
    		189727399618567L, 
    		195419680925369L, 
    		215282136108950L, 
    		207169445318236L, 
    		226306942601620L
	};

    /**
     * 사운드 ID 배열. 이벤트 값별로 재생할 사운드 ID (0이면 재생하지 않음)
     */
    public static final int[] soundIds = {
        6, 5,
        6, 5,
        8, 7,
        8, 7,
        0, 0,
        0, 0,
        10, 9,
        0, 12, 11
    };

    /**
     * 슬롯 ID 배열
     */
    public static final int[] slots = {
    		0, 0, 
    		5, 6, 
    		0, 0, 
    		7, 8
	};

    /**
     * 마지막 이벤트를 받은 시각
     */
    private long hitTime = -5000L;

    /**
     * 마지막으로 받은 이벤트 값 (이미지 프레임 인덱스로도 사용)
     */
    private int level;

    /**
     * 깜빡임 상태 여부
     */
    public boolean blinking = false;

    /**
     * 블링크 이미지
     */
    private Image blinkImage;

    /**
     * HUD 초기화 메서드. 플레이어 차량 연결, 이미지 로딩, 레이블 설정을 수행
     */
    public final void initialize() {
        // Listens to the events of the player's physics object (entity 0).
        GameData.cars.get(
        		AppSettings.scene.enemies[0].index
        		).addListener(this);
        
        this.blinkImage = Game.resources.getImage(
        		156386403277838L);
        
        loadLabels();
    }

    /**
     * 주어진 그래픽 객체에 HUD(헤드업 디스플레이)를 렌더링합니다.
     * 
     * @param g 그릴 때 사용할 그래픽 객체
     */
    public final void draw(Graphics g) {
    	
        // ---- [0. 시간 표시] ----
    	{
    		renderTimes(
                g, 
                AppSettings.elapsed, 
                AppSettings.elapsed, 
                AppSettings.elapsed - AppSettings.scene.lastPassTimes[0], 
                AppSettings.bestLap);
    	}
        
        // ---- [1. 랩 표시] ----
        {
        	 // Once the lap counter passes the total after finishing, it shows as total/total.
        	 if (AppSettings.scene.linePasses[0] > AppSettings.scene.lapsToFinish) {
             	drawRows(
                         g, 
                         AppSettings.scene.lapsToFinish, 
                         AppSettings.scene.lapsToFinish, 
                         Difficulty.rank,
                         6 - AppSettings.scene.finishCounter);
             }
             else {
                 drawRows(
                         g, 
                         AppSettings.scene.linePasses[0], 
                         AppSettings.scene.lapsToFinish, 
                         Difficulty.rank,
                         6 - AppSettings.scene.finishCounter);
             }
        }
       

        // ---- [2. 결과 표시] ----
        { 	
	        // 모드가 2이면 결과 이미지를 화면 중앙에 표시하고 종료
	        if (AppSettings.state == 2) {
	            // Results screen: it draws only the result image and returns, skipping the rest of
	            // the HUD. imageIds has 5 entries, so TextRenderer.languageIndex must be 0 to 4.
	            Image resultImage = null;
	            
	            if (AppSettings.scene.carFinished[0]) {
	                resultImage = Game.resources.getImage(181897055722429L);
	        		
	                AppSettings.timer.drawInfoText(g, 0x88);
	            }
	            else {
	                resultImage = Game.resources.getImage(imageIds[TextRenderer.languageIndex]);
	            }
	            
	            g.drawImage(resultImage, 
	                (Game.width() - resultImage.getWidth()) / 2, 
	                (Game.height() - resultImage.getHeight()) / 2, 0);
	            return;
	        }
		}
        
        // ---- [3. 레이블 표시] ----
        {
            // 속도 업데이트 후 레이블 렌더링
            setAngle((int)(GameData.cars.get(0).getSpeed() * 2.24f) % 1000);
            // The readout was set just above from physics object 0's speed times 2.24, kept under
            // 1000 by the modulo; a speed of 50 gives 112.
            render(g);

            // 미니맵과 차량 위치 표시
            if (AppSettings.options[11] == 1) { 
            	drawPolyline(
            			g, 
            			AppSettings.timer.shapeCoords, 
            			-1);

                // Counts down so entity 0 is drawn last, on top. Needs at least 6 entities.
                for (int i = 5; i > -1; i--) {
                    CarInfo car = GameData.cars.get(
                    		AppSettings.scene.enemies[i].index);

                    // 활성 상태인 차량만 그리기
                    if (car.active) {
                        // World coordinates are scaled by 0.004; x = 25000 maps to 100, before the
                        // minimap offset is subtracted.
                        int carDisplayX = (int)(car.position.x * 0.04f * 0.1f);
                        int carDisplayY = (int)(car.position.z * 0.04f * 0.1f);
                        drawMarker(g, carDisplayX - AppSettings.timer.shapeOffsetX, carDisplayY - AppSettings.timer.shapeOffsetY, i);
                    }
                }
            }
		}
        
        // ---- [4. 블링크 이미지 표시] ----
        {
            int timerPosX;
            
            // 71, or 86 in mode 4.
            timerPosX = 71;
            if (TextRenderer.languageIndex == 4) {
                timerPosX += 15;
            }
            
            // 깜빡임 상태이면 고정 프레임을 표시
            if (blinking) {
            	// Clips to one 32x36 cell and shifts the strip so that frame 17 (544 / 32) shows.
            	g.setClip(timerPosX, 30, 32, 36);
                g.drawImage(blinkImage, timerPosX - 544, 30, 0);
                // Restores the full-screen clip so that later drawing is not cut off.
                g.setClip(0, 0, Game.width(), Game.height());
                return;
            }
            
            // 이벤트 후 5초 동안 해당 프레임을 표시
            if (hitTime + 5000L > AppSettings.elapsed) {
            	g.setClip(timerPosX, 30, 32, 36);
                g.drawImage(blinkImage, timerPosX - level * 32, 30, 0);
                g.setClip(0, 0, Game.width(), Game.height());
            }
        }      
    }

    /**
     * 상태를 초기화하는 메서드.
     * 플래그와 시간 값을 초기 상태로 재설정합니다.
     */
    public final void clear() {
        // Set further back than the 5000 ms window, so nothing shows after a reset.
        hitTime = -10000L;
        blinking = false;
        flashUntil = -65536L;
        flashing = false;
    }

    /**
     * 주어진 이벤트를 처리하는 메서드.
     * 이벤트 값을 기록하고 해당하는 사운드를 재생합니다.
     * 
     * @param event 처리할 이벤트 객체
     */
    public final void onEvent(Record event) {
        // Events are ignored while the results screen is showing.
        if (AppSettings.state == 2) {
            return;
        }

        if (event.getType() == 2) {
            level = ((ByteRecord)event).value;
            // A value of 0 ends any frame display at once.
            if (level == 0) {
                hitTime = -5000L;
                return;
            }
            
            // Converts the value to a zero-based index for both soundIds and the frame, so values
            // from 1 to 15 are valid.
            level--;
            hitTime = AppSettings.elapsed;
            int soundId;
            if ((soundId = soundIds[level]) != 0) {
                AppSettings.audio.playSound(soundId, 1);
                // Levels 2, 3, 6 and 7 also queue an entry after playing their sound.
                if (level == 2 || level == 3 || level == 6 || level == 7) {
                    AppSettings.audio.queue(level);
                }
            }
        }
    }
}
