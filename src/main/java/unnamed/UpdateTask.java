package unnamed;

/**
 * UpdateTask 클래스는 Task를 상속 받아 run 메서드를 구현
 */
public final class UpdateTask extends Task {

	/**
	 * 현재 레이스의 갱신을 실행
	 */
	public final void run() throws Exception {
        // Runs one race update; exceptions pass to the caller.
        AppSettings.scene.update();
	}
        

}
