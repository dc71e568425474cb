package unnamed;

public final class PhysicsWorld extends GameSystem
{
    /**
     * 물리 객체 관리 리스트
     */
    private ObjectList objects;

    /**
     * 초기 용량의 제곱 크기로 생성되는 상태 배열 (모두 true로 초기화)
     */
    public boolean[] active;

    /**
     * 현재 리스트에 있는 물리 객체의 수를 세는 변수. 객체가 추가될 때마다 증가
     */
    public static int count;

    /**
     * 물리 객체를 관리할 리스트와 상태 배열을 초기화합니다.
     * 
     * @param capacity 리스트의 초기 용량
     * @param increment 리스트 생성 시 함께 전달되는 값
     * @return 0
     */
    public final int init(int capacity, int increment) {
        this.objects = new ObjectList(capacity, increment);
        // Sized capacity squared with every entry true; capacity 6 gives 36 entries.
        this.active = new boolean[capacity * capacity];
        
        for (int i = 0; i < active.length; i++) {
            active[i] = true;
        }
        return 0;
    }

    /**
     * 시뮬레이션 종료 후 물리 객체 리스트를 해제하는 메서드.
     * 객체와 관련된 모든 자원을 정리합니다.
     * 
     * @return 0
     */
    public final int destroy() {
        // Afterwards objects is null, so step, add and get fail until init runs again.
        int size = objects.size;
        for (int i = 0; i < size; i++) {
            CarInfo car = (CarInfo)objects.get(i);
            if (car != null) {
                car.dispose();
            }
        }
        clear();
        this.objects = null;
        return 0;
    }

    /**
     * 물리 객체들의 시뮬레이션을 한 스텝 진행하는 메서드.
     * 모든 객체의 업데이트 및 충돌 처리를 수행합니다.
     * 
     * @return 0
     */
    public final int step() {
        // Every object advances by the same timeStep before any collision is resolved, so pairs
        // are tested at their final positions.
        float timeStep = GameData.timeScale;
        int size = objects.size;

        // 각 물리 객체의 업데이트
        for (int i = 0; i < size; i++) {
            CarInfo car = (CarInfo)objects.get(i);
            if (car != null) {
                car.update(timeStep);
            }
        }

        // 객체 간 충돌 처리
        resolveCollisions();
        return 0;
    }

    /**
     * 물리 객체 간의 충돌을 감지하고 처리하는 메서드.
     * 각 객체 쌍에 대해 충돌 여부를 확인하고 겹치지 않을 때까지 분리합니다.
     */
    private void resolveCollisions() {
    	// CarInfo 객체들을 순회하며
        int size = objects.size;
        // Each ordered pair is visited, so a colliding pair is handled twice. Entries are
        // dereferenced here without the null check that step has.
        for (int i = 0; i < size; i++) {
            CarInfo carA = (CarInfo)objects.get(i);
            // 현재 객체가 활성 상태가 아니면 충돌 검사를 스킵
            if (!carA.active) continue;

            for (int j = 0; j < size; j++) {
                CarInfo carB = (CarInfo)objects.get(j);
                // 자기 자신이나 비활성 객체는 충돌 검사 대상에서 제외
                if (i == j || !carB.active) continue;

                // 두 객체가 실제로 충돌하는지 확인
                if (!CarInfo.collisionsEnabled() || 
                	!Collision.overlaps(carA.bounds, carB.bounds)) {
                    continue;
                }
                
                // 충돌 발생 시 사운드 재생
                if ((i == 0 || j == 0) 
                		&& AppSettings.state == 1 &&
                	   (!AppSettings.audio.isQueued(2) && 
                		!AppSettings.audio.isQueued(3))) {
                    // Plays only when object 0 is involved, mode is 1, and neither sound 2 nor 3
                    // is playing; values above 5 (4 of 10) choose 3.
                    int soundType = Game.random.nextInt(10) > 5 ? 3 : 2;
                    AppSettings.audio.playOnce(soundType);
                    AppSettings.audio.vibrate(100);
                }

                // 충돌 벡터 계산
                float dx = carA.position.x - carB.position.x;
                // Separation uses only the x/z plane; y is ignored.
                float dz = carA.position.z - carB.position.z;
                
                // 두 위치가 같으면 임의의 방향으로 설정
                if (dx == 0 && dz == 0) {
                    // Objects at the same spot get a diagonal push so the loop below can move
                    // them.
                    dx = 0.01f;
                    dz = 0.01f;
                }
                
                // 단위 벡터로 정규화 (결과가 유효할 때만 적용)
                float inverseLength = MathUtil.inverseSqrt(dx * dx + dz * dz);
                float normX = dx * inverseLength;
                float normZ = dz * inverseLength;
                // If the normalized values are invalid, the raw difference is used as the step.
                if (!MathUtil.isNaN(normX) && !MathUtil.isNaN(normZ)) {
                    dx = normX;
                    dz = normZ;
                }

                // 충돌 해결: 객체 분리
                do {
                    // Pushes one object one step per pass until the overlap test fails. A blocking
                    // A pushes a heavier B away; otherwise A itself moves.
                    if (carA.blocking && carB.weight > carA.weight) {
                        carB.position.x -= dx;
                        carB.position.z -= dz;
                        carB.setPosition(carB.position.x, carB.position.y, carB.position.z);
                    } else {
                        carA.position.x += dx;
                        carA.position.z += dz;
                        carA.setPosition(carA.position.x, carA.position.y, carA.position.z);
                    }
                } while (Collision.overlaps(carA.bounds, carB.bounds));
            }
        }
    }

    /**
     * 새 물리 객체를 리스트에 추가하는 메서드.
     * 
     * @param enemy 물리 객체에 연결할 차량
     * @param start 물리 객체의 초기 활성 상태
     * @return 0
     */
    public final int add(Enemy enemy, boolean start) {
        CarInfo car = new CarInfo();
        car.active = start;
        car.attach(enemy);
        objects.add(car);
        // count is static, so it totals adds across all instances until clear.
        count++;
        return 0;
    }

    /**
     * 새 물리 객체를 리스트에 추가하는 메서드.
     * 객체는 활성 상태(true)로 추가됩니다.
     * 
     * @param enemy 물리 객체에 연결할 차량
     * @return 0
     */
    public final int add(Enemy enemy) {
        return add(enemy, true);
    }

    /**
     * 지정한 인덱스의 물리 객체를 반환하는 메서드.
     * 
     * @param index 물리 객체의 인덱스
     * @return 해당 인덱스의 CarInfo
     */
    public final CarInfo get(int index) {
        // No bounds check is done here.
        return (CarInfo)objects.get(index);
    }

    /**
     * 리스트에서 모든 물리 객체를 제거하고 카운트를 초기화하는 메서드.
     * 
     * @return 0
     */
    private int clear() {
        objects.clear();
        count = 0;
        return 0;
    }

}
