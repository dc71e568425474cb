package unnamed;

/**
 * 모든 태스크 클래스가 상속받는 추상 클래스.
 * 하위 클래스에서 반드시 run() 메서드를 구현해야 하며,
 * 이는 태스크가 수행할 작업을 정의합니다.
 */
public abstract class Task {

    /**
     * 태스크가 실행할 구체적인 작업을 정의하는 메서드.
     * 하위 클래스에서 반드시 구현해야 합니다.
     * 
     * @throws Exception 태스크 실행 중 발생할 수 있는 예외를 전달합니다.
     *                   예외가 발생하면 호출한 곳에서 처리해야 합니다.
     */
    public abstract void run() throws Exception;

}
