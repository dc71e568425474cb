/*
 * Ties one car slot to a scene node. init records the slot and creates the matrix, loadModel
 * builds the quad once, and setModel attaches a node to one of two render layers: slot 0 goes to
 * the primary renderer, every other slot to the stage model renderer. setLevel moves a node
 * between those layers by distance, and detach removes the node from both. A bobbing or spinning
 * effect node is held in static fields, so all instances share it, and update animates it. onEvent
 * turns event records into visibility changes or Driver input.
 */
package unnamed;

public class Enemy extends EntityGroup implements EventListener {

    /** 인덱스;*/
    public int index;

    /** 매쉬 파트;*/
    public MeshPart meshPart;

    /** 초기화 여부;*/
    public boolean initialized = false;

    /** 효과 활성화 여부;*/
    private boolean effectActive;

    /** 노드;*/
    public Node node;

    /** 행렬;*/
    public Matrix matrix;


    /** 효과 노드 및 효과 상태 (모든 인스턴스가 공유);*/
    private static Node effectNode;
    private static Vector3 effectPos = new Vector3();
    private static float effectAngle;
    /**
     * 0 is idle, 1 is rising, 2 is falling and 3 is spinning; update moves between these states.
     */
    private static int effectState;


    /**
     * Must run before setModel or applyMatrix, which both use the matrix created here.
     */
    public final void init(Node parent, int slot) {
        this.index = slot;
        this.node = parent;
        this.matrix = new Matrix();
    }

    /**
     * Repeated calls return false and keep the existing quad. The quad must exist before setModel
     * assigns its texture.
     */
    public boolean loadModel() {
        if (this.initialized) {
            return false;
        }
        this.meshPart = BufferUtils.createQuad(5.2F * Game.scale,
                10.0F * Game.scale,
                191,
                131,
                222,
                160);

        this.initialized = true;
        return true;
    }

    /**
     * Because effectNode is static, calling this on a second instance replaces the shared node. It
     * attaches to this instance's node, which must already be set.
     */
    public final void startEffect() {
        effectNode = Game.resources.loadNode(25847707624881L);
        effectNode.setTranslation(0.0F, 20.0F, 0.0F);
        node.addChild(effectNode);
        effectState = 0;
        effectActive = true;
    }

    public void setModel(Node sceneNode, int slot) {
        // Clears the previous node from both layers before the new one is attached.
        detach();

        this.node = sceneNode;
        this.node.visible = true;
        this.matrix.setIdentity();

        if (index == 0) {
            GameData.renderer.addNode(this.node);
            this.mode = 1;
        }
        else {
            GameData.stageModel.renderer.addChild(this.node);
            this.mode = 2;
        }

        // 텍스처 설정
        TextureSlot texture = Game.resources
                .getTexture(GameData.levels[ AppSettings.scene.trackIndex ][1]);
        this.meshPart.textureSlot = texture;

        // Only slot 0 gets the quad as a child.
        if (index == 0) {
        this.node.addChild(meshPart);
        }
    }

    public void detach() {
        if (this.node == null) {
            return;
        }
        this.node.removeChild(this.meshPart);
        // The shared effect node is removed only by the instance that started it.
        if (this.effectActive) {
            this.node.removeChild(effectNode);
            effectNode = null;
            this.effectActive = false;
        }
        // The node is removed from both layers whatever the current mode, so a node is never left
        // in either one.
        GameData.renderer.removeNode(this.node);
        GameData.stageModel.renderer.removeChild(this.node);
        this.mode = 0;
        this.node = null;
    }

    /**
     * Moves the node between layers only when its mode does not match; a detached enemy (mode 0)
     * is left alone. For example, mode 2 with distance = 1 moves to the primary layer.
     */
    public final void setLevel(int distance) {
        if ( distance <= 2 && this.mode == 2) {
            GameData.stageModel.renderer.removeChild(this.node);
            GameData.renderer.addNode(this.node);
            this.mode = 1;
            return;
        }
        if (distance > 2 && this.mode == 1) {
            GameData.renderer.removeNode(this.node);
            GameData.stageModel.renderer.addChild(this.node);
            this.mode = 2;
        }
    }

    public final void setVisible(boolean visible) {
        this.meshPart.visible = visible;
    }

    public void enable() {
        setVisible(true);
    }

    public final void applyMatrix(Matrix newMatrix) {
        this.matrix.set(newMatrix);
        this.node.setMatrix(this.matrix);
    }

    /**
     * In state 0, nextInt(10) yields 0 to 9. A roll of 0 to 5 (6 in 10) stays idle; otherwise
     * state 1, 2 or 3 is picked. In states 1 and 2, y moves 120 per timeScale unit between 20 and
     * 120. For example, with timeScale 0.5 and y at 20, y goes to 80, then 140, which is clamped
     * to 120 and switches to falling. In state 3 the angle grows until it passes 1440, then resets
     * to 0.
     */
    public void update(CarInfo car) {
        if (effectActive) {
            switch (effectState) {
                case 0:
                    if (Game.random.nextInt(10) <= 5) break;
                    effectState = 1 + Game.random.nextInt(3);
                    return;
                case 1:
                    effectPos.y += 120.0f * GameData.timeScale;
                    if (effectPos.y > 120.0f) {
                        effectPos.y = 120.0f;
                        effectState = 2;
                    }
                    effectNode.setTranslation(effectPos);
                    return;
                case 2:
                    effectPos.y -= 120.0f * GameData.timeScale;
                    if (effectPos.y < 20.0f) {
                        effectPos.y = 20.0f;
                        effectState = 0;
                    }
                    effectNode.setTranslation(effectPos);
                    return;
                case 3:
                    effectAngle += 120.0f * GameData.timeScale;
                    if (effectAngle > 1440.0f) {
                        effectAngle = 0.0f;
                        effectState = 0;
                    }
                    effectNode.setRotation(effectAngle, 0.0f, 1.0f, 0.0f);
                    break;
            }
        }
    }

    public void onEvent(Record record) {
        // Type 3 shows the quad and stops agent emission; a value of 7 hides the quad again. Types
        // 2 and 1 apply only to slots other than 0. They feed the Driver stored at the same index,
        // and type 1 resets its input to 0.
        if ( record.getType() == 3) {
            setVisible(true);
            AppSettings.scene.agents.emitting = false;

            if (((ShortValue)record).value == 7) {
                setVisible(false);
            }
        } else if (record.getType() == 2 && index != 0) {
            ByteRecord event = (ByteRecord)record;
            Driver driver = (Driver)AppSettings.scene.updatables[index];
            driver.setInput(event.value);
        } else if (record.getType() == 1 && index != 0) {
            Driver driver = (Driver)AppSettings.scene.updatables[index];
            driver.setInput((byte)0);
        }
    }

    /**
     * 0 is detached, 1 is the primary renderer and 2 is the stage model renderer.
     */
    private byte mode = 0;
}
