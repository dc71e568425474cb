package unnamed;

/**
 * 위치, 회전, 크기 등의 값을 담는 구조체
 */
public final class Transform {

    /**
     * 위치좌표                    : 좌표 값 저장 - x/y/z 값 저장
     * 회전축                     : 회전시 사용될 축 - x/y/z
     * 크기비율                    : 객체의 크기 비율 - x/y/z 각 축별 크기 비율
     * 속도   : 이동 속도 벡터     : 각 축 내 속도 벡터
     * 속도   : 가속도 벡터         : 각 축 내 가속도 벡터
     */
    public float posX, posY, posZ, rotX, rotY, rotZ,scaleX, scaleY, scaleZ,
            			   velX, velY, accelX, accelY, accelZ;
    
    /**
     * 질량 값을 저장하는 필드
     */
    public float mass;
}
