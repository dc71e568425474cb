/*
 * Forms a scene tree. Each node keeps a float 4x4 matrix and converts it to a fixed-point local
 * transform in updateTransform. render multiplies that transform into the layout's current one,
 * draws its figure, recurses into the children and restores the parent transform. updateTransform
 * walks the subtree, so it must run before render for the transforms to be current. setParent
 * allows at most one parent per node.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

public class Node {
    private Node parent;
    public ObjectList<Node> children;
    public Matrix matrix;
    public AffineTrans localTrans;
    public AffineTrans worldTrans;
    public boolean visible;
    private float scaleX;
    private float scaleY;
    private float scaleZ;
    public Figure figure;
    public ActionTable actionTable;
    public TextureSlot textureSlot;

    public Node() {
        parent = null;
        children = new ObjectList<Node>(10, 10);
        matrix = new Matrix();
        localTrans = new AffineTrans();
        worldTrans = new AffineTrans();
        visible = true;
        scaleX = scaleY = scaleZ = 1.0F;
    }

    public Node(Figure fig) {
        parent = null;
        children = new ObjectList<Node>(10, 10);
        matrix = new Matrix();
        figure = fig;
        localTrans = new AffineTrans();
        worldTrans = new AffineTrans();
        // Only figure nodes get a texture slot here. draw dereferences the slot, so a node with a
        // figure needs a non-null slot.
        textureSlot = new TextureSlot();
        visible = true;
    }

    public void setTextureSlot(TextureSlot slot) {
        textureSlot = slot;
    }

    public final void setMatrix(Matrix rhs) {
        matrix.m00 = rhs.m00;
        matrix.m01 = rhs.m01;
        matrix.m02 = rhs.m02;
        matrix.m03 = rhs.m03;
        matrix.m10 = rhs.m10;
        matrix.m11 = rhs.m11;
        matrix.m12 = rhs.m12;
        matrix.m13 = rhs.m13;
        matrix.m20 = rhs.m20;
        matrix.m21 = rhs.m21;
        matrix.m22 = rhs.m22;
        matrix.m23 = rhs.m23;
        matrix.m30 = rhs.m30;
        matrix.m31 = rhs.m31;
        matrix.m32 = rhs.m32;
        matrix.m33 = rhs.m33;
    }

    public final void setMatrix(float[] values) {
        matrix.set(values);
    }

    public void addChild(Node node) {
        // setParent runs first, so a node owned by another parent throws before it is listed.
        node.setParent(this);
        children.add(node);
    }

    public final void removeChild(Node node) {
        for (int i = 0; i < children.size; i++) {
            Node child;
            if ((child = children.get(i)) != node)
                continue;
            child.setParent(null);
            children.remove(i);
            return;
        }

    }

    public final void removeAllChildren() {
        for (int i = 0; i < children.size; i++) {
            Node child;
            (child = children.get(i)).removeAllChildren();
            child.setParent(null);
        }

        children.clear();
    }

    public void setParent(Node newParent) {
        // Passing null always detaches, and passing the current parent again changes nothing. Any
        // other parent while one is set throws.
        if (parent != null && newParent != null) {
            if (parent == newParent)
                return;
            throw new IllegalArgumentException("crlNode already has a parent");
        } else {
            parent = newParent;
            return;
        }
    }

    public void setTranslation(float x, float y, float z) {
        matrix.setTranslation(x, y, z);
    }

    public final void setTranslation(Vector3 vec) {
        matrix.setTranslation(vec.x, vec.y, vec.z);
    }

    public final void scale(float x, float y, float z) {
        scaleX *= x;
        scaleY *= y;
        scaleZ *= z;
        matrix.scale(x, y, z);
    }

    // Rotation by angle (degrees) around the axis (x, y, z)
    public final void setRotation(float angle, float x, float y, float z) {
        // 0.017453294 converts degrees to radians, and the axis should be unit length. For 90
        // degrees about (0, 0, 1), c is 0 and s is 1, giving m00 0, m01 -1, m10 1 and m11 0. Only
        // the 3x3 rotation part is written, so the translation is kept.
        float s = (float) Math.sin(angle * 0.017453294F);
        float sz = s * z;
        float sx = s * x;
        float sy = s * y;
        float c = (float) Math.cos(angle * 0.017453294F);
        float oneMinusCos = 1.0F - c;
        float xy = x * y * oneMinusCos;
        float xz = x * z * oneMinusCos;
        float yz = y * z * oneMinusCos;

        matrix.m00 = c + x * x * oneMinusCos;
        matrix.m01 = xy - sz;
        matrix.m02 = xz + sy;
        matrix.m10 = xy + sz;
        matrix.m11 = c + y * y * oneMinusCos;
        matrix.m12 = yz - sx;
        matrix.m20 = xz - sy;
        matrix.m21 = yz + sx;
        matrix.m22 = c + z * z * oneMinusCos;
    }

    public void updateTransform() {
        // Rotation terms use 4096 as 1.0, so an m00 of 1.0 becomes 4096. Translations are scaled
        // by Game.posScale instead.
        localTrans.set((int) (4096F * matrix.m00), (int) (4096F * matrix.m01), (int) (4096F * matrix.m02), (int) (Game.posScale * matrix.m03), (int) (4096F * matrix.m10), (int) (4096F * matrix.m11),
                (int) (4096F * matrix.m12), (int) (Game.posScale * matrix.m13), (int) (4096F * matrix.m20), (int) (4096F * matrix.m21), (int) (4096F * matrix.m22), (int) (Game.posScale * matrix.m23));
        Texture texture;
        // The slot's texture is applied only while the figure has none, so later texture changes
        // are not picked up here.
        if (figure != null && textureSlot != null && (texture = textureSlot.texture) != null && figure.getTexture() == null)
            figure.setTexture(texture);
        for (int i = 0; i < children.size; i++)
            children.get(i).updateTransform();

    }

    public void render(Graphics3D gfx, FigureLayout layout) {
        AffineTrans parentTrans = layout.getAffineTrans();
        // The layout's current transform is the parent's world transform. It is put back afterward
        // so that siblings start from the same parent.
        worldTrans.mul(parentTrans, localTrans);
        layout.setAffineTrans(worldTrans);
        draw(gfx, layout);
        renderChildren(gfx, layout);
        layout.setAffineTrans(parentTrans);
    }

    public void renderChildren(Graphics3D gfx, FigureLayout layout) {
        for (int i = 0; i < children.size; i++)
            children.get(i).render(gfx, layout);

    }

    public void draw(Graphics3D gfx, FigureLayout layout) {
        if (figure == null)
            return;
        if (!visible)
            return;
        if (textureSlot.effect.getLight() != null) {
            AffineTrans layoutTrans = layout.getAffineTrans();
            // negates all three axes
            AffineTrans flip = new AffineTrans(-4096, 0, 0, 0, 0, -4096, 0, 0, 0, 0, -4096, 0);
            AffineTrans lightMatrix = new AffineTrans();
            lightMatrix.mul(layoutTrans, flip);
            // The light direction is carried through the current layout transform with all axes
            // negated before it is set on the effect's light.
            Vector3D localDir = lightMatrix.transform(StageModel.lightDirection);
            textureSlot.effect.getLight().setDirection(localDir);
        }
        gfx.renderFigure(figure, 0, 0, layout, textureSlot.effect);
    }

    public final void setPosture(int posture, int frame) {
        if (figure != null && actionTable != null) {
            // The frame is shifted left 16 bits into the action table's fixed-point frame. Nothing
            // happens unless both the figure and the table are set.
            figure.setPosture(actionTable, posture, frame << 16);
        }
    }
}
