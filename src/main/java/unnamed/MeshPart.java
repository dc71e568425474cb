package unnamed;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public class MeshPart extends Node
{
    /**
     * i counts position slots, each three ints, and numVertices starts at a third of them. For
     * example, i = 30 gives 90 position ints and numVertices 10.
     */
    public MeshPart(int i)
    {
        flags = 0x3000010;
        maxVertices = i;
        numVertices = maxVertices / 3;
        positionData = new int[maxVertices * 3];
        primitiveCount = 0;
        primitiveType = 0;
    }

    /**
     * Copies j vertices into the slots starting at vertex i. aint needs at least 3*j ints, and i +
     * j must not exceed maxVertices.
     */
    public final void setPositions(int aint[], int i, int j)
    {
        System.arraycopy(aint, 0, positionData, i * 3, j * 3);
    }

    /**
     * UV coordinates and face colours exclude each other. Setting UVs sets 0x3000 and clears
     * 0x800, and passing null only clears 0x3000 while keeping textureData.
     */
    public final void setUvCoords(int aint[], int i, int j)
    {
        if(aint == null)
        {
            flags &= 0xffffcfff;
            return;
        }
        if(textureData == null)
            textureData = new int[maxVertices * 2];
        System.arraycopy(aint, 0, textureData, i * 2, j * 2);
        flags |= 0x3000;
        flags &= 0xfffff7ff;
    }

    /**
     * One colour per triangle, so i and j count colours, not vertices. Setting colours sets 0x800
     * and clears 0x3000, and passing null only clears 0x800.
     */
    public final void setFaceColors(int aint[], int i, int j)
    {
        if(aint == null)
        {
            flags &= 0xfffff7ff;
            return;
        }
        if(colorData == null)
            colorData = new int[maxVertices / 3];
        System.arraycopy(aint, 0, colorData, i, j);
        flags |= 0x800;
        flags &= 0xffffcfff;
    }

    /**
     * All arrays stay null until set or the setters fill them.
     */
    public MeshPart()
    {
    }

    /**
     * The arrays are stored by reference, not copied, and flags is taken exactly as given.
     */
    public final void set(TextureSlot slot, int i, int j, int k, int i1, int ai[], int ai1[], int ai2[], int ai3[])
    {
        textureSlot = slot;
        primitiveType = i;
        primitiveCount = j;
        flags = k;
        numVertices = i1;
        positionData = ai;
        normalData = ai1;
        textureData = ai2;
        colorData = ai3;
    }

    public final void setTexture(TextureSlot slot)
    {
        textureSlot = slot;
    }

    public final void renderChildren(Graphics3D g3d, FigureLayout modelTransform)
    {
        if(!visible)
        {
            return;
        } else
        {
            // Absent arrays are passed as the one-element indexArray. The effect falls back from
            // this part's own effect to the slot's effect, then to the shared effect3D.
            g3d.renderPrimitives(textureSlot != null ? textureSlot.texture : null, primitiveType, primitiveCount, modelTransform, effect != null ? effect : textureSlot != null ? textureSlot.effect : effect3D, flags, numVertices, positionData, normalData != null ? normalData : indexArray, textureData != null ? textureData : indexArray, colorData != null ? colorData : indexArray);
            return;
        }
    }

    public static final int indexArray[] = {
        0
    };
    public static final Effect3D effect3D = new Effect3D();
    public TextureSlot textureSlot;
    public int primitiveType;
    public int primitiveCount;
    public int flags;
    public int numVertices;
    public int positionData[];
    public int normalData[];
    public int textureData[];
    public int colorData[];
    public Effect3D effect;
    public int maxVertices;

}
